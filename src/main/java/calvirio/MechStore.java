package calvirio;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**  Class : MechStore
 * 
 *  Database to store information the crawler finds
 *
 *  - Keeps record of ULR to URL
 *  - Keeps track of words found and number of them
 *
 */
public class MechStore {

    // The key is the link and the set holds the pages linking to it
    private HashMap<URL, UrlSet> uset = new HashMap<URL, UrlSet>();
    /**
     * Maps word to page to count. The tree keeps words in alphabetical order for displayWords.
     */
    private TreeMap<String, HashMap<URL, TheWord>> wset = new TreeMap<String, HashMap<URL, TheWord>>();
    /**
     * Every link target seen, with the number of times it was linked, repeats included.
     */
    private HashMap<URL, TheWord> urls;
    /**
     * Static, and reset to zero by each new store.
     */
    private static int totSites;

    public MechStore() {
        totSites = 0;
        urls = new HashMap<URL, TheWord>();
    }

    /** Adds link to database
     *
     * @param current   current URL being scanned
     * @param found     URL link found on current page
     */
    public synchronized void assosiate(URL current, URL found)
            throws MalformedURLException, InterruptedException {
        // Distinct pages linking to found. A page that links twice is stored once.
        if (uset.containsKey(found)) {
            uset.get(found).add(current);
        } else {
            uset.put(found, new UrlSet(current));
        }

        // The first sighting queues found for crawling, so each link target is queued at most once
        // per store.
        if (urls.containsKey(found)) {
            urls.get(found).found();
        } else {
            urls.put(found, new TheWord(found));
            Crawler.add(found);
            totSites++;
            MechaWar.addTotal(totSites);
        }
    }

    /** Adds a word to the database
     *
     *  Increments current URL word count if needed
     *  Connects word to current URL if this is the first occurrance
     *
     * @param word      Found word
     * @param current   URL where word was found
     */
    public synchronized void addWord(String word, URL current) {
        // A new word, or a new page for a known word, starts its count at 1.
        if (wset.containsKey(word)) { //word found
            //word and page found
            if (wset.get(word).containsKey(current)) {
                wset.get(word).get(current).found();
            // only word found
            } else {
                wset.get(word).put(current, new TheWord(current));
            }
        } else { // New word
            wset.put(word, new HashMap<URL, TheWord>());
            wset.get(word).put(current, new TheWord(current));
        }
    }

    /** Displays found URL list
     *
     *  Adds it to the JTextArea in MechaWar
     */
    public synchronized void displayUrls() {
        // HashMap order, so the list order is not fixed.
        for (URL url : urls.keySet()) {
            MechaWar.appendCraDisp(urls.get(url).number() + " " + url);
        }
    }

    /** Displays found Word list
     *
     *  Adds it to the JTextArea in MechaWar
     */
    public synchronized void displayWords() {
        for (String word : wset.keySet()) {
            MechaWar.appendCraDisp(word);
            for (TheWord url : wset.get(word).values()) {
                MechaWar.appendCraDisp("\t" + url.number() + " " + url.toString());
            }
        }
    }

    /** Searches for word and occurance count
     *
     *  Displays its result
     *
     *  Adds it to the JTextArea in MechaWar
     */
    public synchronized void occurance(String word) {
        if (wset.containsKey(word)) {
            // Sorted as strings. The count is padded to four columns, so counts below 10000 sort
            // numerically, e.g. "    7 ..." before "   12 ...".
            TreeSet<String> list = new TreeSet<String>();
            for (URL url : wset.get(word).keySet()) {
                String add = String.format(" %4d %s",
                        wset.get(word).get(url).number(),
                        url);
                list.add(add);
            }

            for (String i : list) {
                MechaWar.appendSeaDisp(i);
            }
        } else {
            MechaWar.appendSeaDisp("Word not Found");
        }
    }

    /** Searches for word and page count
     *
     *  Displays its result
     *
     *  Adds it to the JTextArea in MechaWar
     */
    public synchronized void supportLinks(String word) {
        if (wset.containsKey(word)) {
            // Pages are listed only when fewer than 45 contain the word.
            if (wset.get(word).size() < 45) {
                TreeSet<String> list = new TreeSet<String>();
                for (URL url : wset.get(word).keySet()) {
                    // pages nobody links to have no entry
                    int linkCount = uset.containsKey(url) ? uset.get(url).size() : 0;
                    list.add(String.format("%4d %s", linkCount, url));
                }
                for (String i : list) {
                    MechaWar.appendSeaDisp(i);
                }
            } else {
                MechaWar.appendSeaDisp("List too Large. Try searching for a less frequent word");
            }
        } else {
            MechaWar.appendSeaDisp("Word not Found");
        }
    }

    /**
     * Distinct pages that link to one URL. It is never empty, since it is created with its first
     * page.
     */
    class UrlSet {

        private HashSet<URL> collection;

        UrlSet(URL aURL) {
            collection = new HashSet<URL>();
            collection.add(aURL);
        }

        void add(URL aURL) {
            collection.add(aURL);
        }

        public int size() {
            return collection.size();
        }
    }

    /**
     * Counter starting at 1 for one URL. It counts both word occurrences per page and links to a
     * URL.
     */
    class TheWord {

        private int n;
        private URL ourURL;

        TheWord(URL aURL) {
            n = 1;
            ourURL = aURL;
        }

        @Override
        public String toString() {
            return "" + ourURL;
        }

        public int number() {
            return n;
        }

        public void found() {
            n++;
        }

        public boolean compare(URL url) {
            return ourURL.equals(url);
        }
    }
}
