package calvirio;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Class : WordScanner
 *
 *  Scans web page for words
 *
 *  - Stores the word restriction passed in by the Crawler
 *  - Reads the text of the page
 *  - Pulls words matching the restriction and forwards them to the database
 *
 *  @param aURL             URL to scan
 *  @param regex            Word regex for WordScanner
 *  @param aDatabase        Database for scanner to put words found in
 */
public class WordScanner implements Runnable {

    private volatile boolean finished = false;
    private final InputStreamReader in;
    private URL ourURL;
    private MechStore database;
    private String wordRegex;

    public WordScanner(URL aURL, String regex, MechStore aDatabase)
            throws MalformedURLException, IOException {
        ourURL = aURL;
        database = aDatabase;
        wordRegex = regex;
        in = new InputStreamReader(ourURL.openStream());
    }

    public boolean isDone() {
        return finished;
    }

    /** Runs WordScanner thread
     *
     */
    public void run() {
        int ch;
        StringBuilder input = new StringBuilder();

        try (in) {
            // The whole page is read, tags included, before matching. After a read error, the
            // text read so far is still scanned.
            while ((ch = in.read()) != -1) {
                input.append((char) ch);
            }
        } catch (IOException ex) {
            Logger.getLogger(WordScanner.class.getName()).log(Level.SEVERE, null, ex);
        }

        Pattern pattern = Pattern.compile(wordRegex);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            database.addWord(matcher.group(), ourURL);
        }
        // Also reached after a read error, so Crawler moves on to the next page.
        finished = true;
    }
}
