package calvirio;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Class : Crawler
 *
 *  Handels both UrlScanners and WordScanner
 *
 *  - Makes sure that the current UrlScanner and WordScanner are both done
 *    before starting a new scan
 *  - Can be stopped from MechaWar class
 *  - Determines what web pages need to be scanned
 *
 *  @param theStart        URL to start scan with
 *  @param domain          Domain restrictions for UrlScanner
 *  @param regex           Word regex for WordScanner
 *  @param store           Database for scanners to put words found in
 */
public class Crawler implements Runnable {
    private UrlScanner url;
    private WordScanner word;
    /**
     * Static so MechStore can queue links through Crawler.add without holding a crawler. Each
     * constructor replaces it, so links go to the crawler built last.
     */
    private static BlockingQueue<URL> queue;
    private MechStore database;
    private String wordPattern;
    private String domainRegex;
    private URL start;

    /** Static entry point that builds a crawler with default settings
     */
    public static void main(String[] args)
            throws MalformedURLException, IOException {
        new Crawler(new URL("http://www.college.example/"), "http://www.college.example/", "[a-zA-Z]{4,}", new MechStore());
    }

    /** Constructor for Crawler
     *
     *  Need to pass in selected parameters
     */
    public Crawler(URL theStart, String domain, String regex,
            MechStore store) throws MalformedURLException, IOException {
        database = store;
        domainRegex = domain;
        wordPattern = regex;
        queue = new LinkedBlockingQueue<URL>();
        start = theStart;
    }
    
    /** Synchronized add that adds a URL to the queue
     *
     *  @param aUrl    URL to add to queue
     */
    public static synchronized void add(URL aUrl) throws MalformedURLException, InterruptedException {
        // The queue is unbounded, so put never waits for space.
        queue.put(aUrl);
    }

    /** Runs Crawler thread
     *
     */
    public void run() {
        try {
            // The first scan runs before the loop so url and word are set when the loop polls
            // them. If the start page cannot be opened, the crawl ends here.
            newScan(start);
        } catch (MalformedURLException ex) {
            Logger.getLogger(Crawler.class.getName()).log(Level.SEVERE, null, ex);
            return;
        } catch (IOException ex) {
            Logger.getLogger(Crawler.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // A crawler that a newer Crawl press replaced leaves its loop too.
        while (MechaWar.running() && MechaWar.crawl == this) {
            try {
                // Only one page is scanned at a time. The next URL is taken only once both
                // scanners report done; until then the loop polls every 10 ms. take() blocks until
                // a URL is queued, so a cleared running flag is seen only after the next page
                // starts.
                if (url.isDone() && word.isDone()) {
                    URL next = queue.take();
                    newScan(next);
                } else {
                    Thread.sleep(10);
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(Crawler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (MalformedURLException ex) {
                Logger.getLogger(Crawler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(Crawler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /** Starts a new scan for a given URL
     *
     *  Creates new UrlScanner and WordScanner and runs them both on individual threads
     *
     *  @param next     URL to scan
     */
    private void newScan(URL next) throws MalformedURLException, IOException {
        // UrlScanner opens the page in its constructor, so an unreachable page throws here before
        // any thread starts.
        url = new UrlScanner(next, domainRegex, database);
        word = new WordScanner(next, wordPattern, database);
        Thread urlThread = new Thread(url);
        Thread wordThread = new Thread(word);
        urlThread.start();
        wordThread.start();
    }
  
}
