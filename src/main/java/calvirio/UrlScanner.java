package calvirio;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Class : UrlScanner
 *
 *  Scans web page for URL links
 *
 *  - Stores domain restrictions passed in by the Crawler
 *  - Reads the text of the page
 *  - Pulls URL links and forwards them to the database
 *
 *  @param aURL             URL to start scan with
 *  @param domain           Domain restrictions for UrlScanner
 *  @param aDatabase        Database for scanner to put links found in
 */
public class UrlScanner implements Runnable {

    private volatile boolean finished = false;
    private final InputStreamReader in;
    private URL ourURL;
    /**
     * Matches only links where href directly follows "<a" and is the last attribute. <a
     * href="/x.html"> captures /x.html, while <a class="c" href="/x"> and <a href="/x" target="t">
     * are skipped. Quotes are optional.
     */
    private final String PATTERN =
            "<a\\s+href\\s*=\\s*\"?\\s*([^\">]+?)\"?\\s*>";
    private MechStore database;
    private String domainRegex;

    public UrlScanner(URL aURL, String domain, MechStore aDatabase)
            throws MalformedURLException, IOException {
        ourURL = aURL;
        database = aDatabase;
        domainRegex = domain;
        in = new InputStreamReader(ourURL.openStream());
    }

    public boolean isDone() {
        return finished;
    }

    /** Checks URL for domain restriction
     *
     * @param match     Match string that needs to be passed in.
     *                  False if domain requirement is not met
     */
    private boolean domainOk(String match) {
        // Compiled on every call. find() passes a match anywhere in the URL.
        Pattern pattern = Pattern.compile(domainRegex);
        Matcher matcher = pattern.matcher(match);

        return matcher.find();
    }

    /** Runs UrlScanner thread
     *
     */
    public void run() {
        int ch;
        StringBuilder input = new StringBuilder();

        try (in) {
            // The whole page is read into memory before matching. After a read error, the text
            // read so far is still scanned.
            while ((ch = in.read()) != -1) {
                input.append((char) ch); //adds one char to the total string
            }
        } catch (IOException ex) {
            Logger.getLogger(UrlScanner.class.getName()).log(Level.SEVERE, null, ex);
        }

        Pattern pattern = Pattern.compile(PATTERN,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            try {
                String match = matcher.group(1);
                // Resolved against the current page, e.g. "../a" on a page at /x/y/z gives /x/a.
                URL urlMatch = new URL(ourURL, match);
                if (domainOk(urlMatch + "")) {
                    database.assosiate(ourURL, urlMatch);
                }
            } catch (MalformedURLException ex) {
                Logger.getLogger(UrlScanner.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(UrlScanner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Also reached after read or link errors, so Crawler moves on to the next page.
        finished = true;
    }
}
