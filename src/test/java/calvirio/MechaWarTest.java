/*
 * Serves the pages under stubs/site from a local HTTP server, opens the application window through
 * MechaWar.main and drives its private Swing fields by reflection, always on the event thread. One
 * class-level setup records the default field texts and a search made before any crawl, then tries
 * a start page that returns 404 and one that is not a URL, and finally crawls the site root until
 * the crawler thread blocks. The tests only read what that setup left behind, so they share one
 * window and one store, and two of them change it: one adds words to the store and one presses
 * Stop.
 */
package calvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JTextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the window that MechaWar.main opens: it serves stubs/site on a free loopback port,
 * crawls it once from "/" and checks each job against what the site holds.
 */
public class MechaWarTest {

    /**
     * Started in setup and stopped once after all tests.
     */
    private static HttpServer server;
    private static MechaWar window;
    /**
     * Base URL ending in a slash, so each page URL is this plus a relative name.
     */
    private static String site;
    /**
     * Values captured during setup, before later steps change the fields they come from.
     */
    private static String defaults;
    private static String searchBeforeCrawl;
    private static String buttonAfterBadStart;
    /**
     * Filled by the default handler installed in setup; a test expects it to stay empty.
     */
    private static final List<Throwable> uncaught = new ArrayList<>();

    @BeforeClass
    public static void crawlSite() throws Exception {
        // Resolved against the working directory of the test run.
        Path root = Paths.get("stubs/site");
        // Port 0 lets the operating system pick a free port; a backlog of 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // "/" maps to index.html; any other path drops its leading slash, so
            // "/clubs/chess.html" reads stubs/site/clubs/chess.html.
            Path file = root.resolve(path.equals("/") ? "index.html" : path.substring(1));
            byte[] page = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 sends a 404 with no body; a found file gets 200 and its exact byte
            // count.
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
            if (page != null) {
                exchange.getResponseBody().write(page);
            }
            exchange.close();
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        // The window is not returned here, so it is found below among all open frames.
        MechaWar.main(new String[0]);
        EventQueue.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof MechaWar) {
                    window = (MechaWar) frame;
                }
            }
            // Joined with single spaces in the order the test for defaults expects.
            defaults = text("initField") + " " + text("domField") + " " + text("worField") + " "
                    + text("seaField") + " " + text("craLabel");
        });
        // Run before any crawl, so the store has no words yet.
        searchBeforeCrawl = search("occSearch", "Hollister");
        // Installed before the failing crawls so their thread deaths are recorded.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> uncaught.add(ex));

        // A start page that cannot be fetched: the crawler thread must end without a crash.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        EventQueue.invokeAndWait(() -> {
            ((JTextField) field("initField")).setText(site + "missing.html");
            ((JTextField) field("domField")).setText(site);
            ((JButton) field("craButton")).doClick();
        });
        // An empty task waits until events queued by the click have been handled.
        EventQueue.invokeAndWait(() -> { });
        // Threads absent from the earlier snapshot are the ones the click started; each non-daemon
        // one gets up to ten seconds to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(10000);
            }
        }
        // The button text flips between Crawl and Stop!, so a second press resets it for the next
        // start.
        onEventThread("craButton", "craButton");

        // A start page that is not a URL: no crawl starts.
        EventQueue.invokeAndWait(() -> {
            ((JTextField) field("initField")).setText("not a url");
            ((JButton) field("craButton")).doClick();
        });
        // A null button only reads the label without pressing anything.
        buttonAfterBadStart = onEventThread("craButton", null);
        // If a crawl did start, it is stopped so the real crawl can begin; the recorded label
        // still fails its test.
        if (buttonAfterBadStart.equals("Stop!")) {
            onEventThread("craButton", "craButton");
        }

        // domField still holds the site from the first attempt, limiting the crawl to this server.
        EventQueue.invokeAndWait(() -> {
            ((JTextField) field("initField")).setText(site);
            ((JButton) field("craButton")).doClick();
        });
        // Polls every 50 ms for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!crawlerWaiting()) {
            assertTrue("crawl did not settle", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void startOpensWindowWithDefaultFields() {
        assertTrue(window.isShowing());
        assertEquals("Mecha Crawler", window.getTitle());
        assertEquals("http://www.college.example/ http://www.college.example/ [a-zA-Z]{4,} Hollister 0",
                defaults);
    }

    @Test
    public void crawlCountsDistinctInSiteLinksPastTheMissingPage() throws Exception {
        // news, clubs/chess, index, library and the missing archive; not the outside host
        assertEquals("5", onEventThread("craLabel", null));
        // Label read right after the non-URL start.
        assertEquals("Crawl", buttonAfterBadStart);
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void displayUrlListsEachInSiteTargetWithItsLinkCount() throws Exception {
        List<String> lines = Arrays.asList(onEventThread("craDisp", "urlButton").split("\n"));
        // Compared as sets, so line order does not matter; each line is a count and a URL.
        assertEquals(new HashSet<>(Arrays.asList("4 " + site + "news.html",
                "3 " + site + "clubs/chess.html", "3 " + site + "index.html",
                "1 " + site + "archive.html", "1 " + site + "library.html")), new HashSet<>(lines));
    }

    @Test
    public void displayWordsListsWordsAlphabeticallyWithCountsPerPage() throws Exception {
        List<String> words = new ArrayList<>();
        List<String> hollister = new ArrayList<>();
        // Lines starting with a tab belong to the last unindented word line above them.
        String word = "";
        for (String line : onEventThread("craDisp", "disButton").split("\n")) {
            if (line.startsWith("\t")) {
                if (word.equals("Hollister")) {
                    hollister.add(line);
                }
            } else {
                word = line;
                words.add(word);
            }
        }
        List<String> sorted = new ArrayList<>(words);
        // Natural String order puts capitals first, so "Hall" sorts before "chess".
        sorted.sort(null);
        assertEquals(sorted, words);
        assertTrue(words.containsAll(Arrays.asList("Hall", "chess", "library", "news")));
        // The root URL and index.html are counted as separate pages.
        assertEquals(new HashSet<>(Arrays.asList("\t2 " + site, "\t2 " + site + "index.html",
                "\t1 " + site + "news.html", "\t3 " + site + "library.html")), new HashSet<>(hollister));
    }

    @Test
    public void occurrenceSearchListsCountPerPageOrWordNotFound() throws Exception {
        // Results are indented four spaces and listed by ascending count.
        assertEquals("    1 " + site + "news.html\n    2 " + site + "\n    2 " + site + "index.html\n"
                + "    3 " + site + "library.html\n", search("occSearch", "Hollister"));
        assertEquals("Word not Found\n", search("occSearch", "Nowhere"));
        assertEquals("Word not Found\n", searchBeforeCrawl);
    }

    @Test
    public void pageCountSearchListsLinkingPagesUnlessTooManyOrNotFound() throws Exception {
        // "/" is the start page, which nothing links to by that URL
        assertEquals("   0 " + site + "\n   1 " + site + "library.html\n   3 " + site + "index.html\n"
                + "   4 " + site + "news.html\n", search("pageSearch", "Hollister"));
        assertEquals("Word not Found\n", search("pageSearch", "Nowhere"));

        // The shared store is reached by reflection; the 45 distinct pages give "Frequent" more
        // pages than the page search will list.
        MechStore storage = (MechStore) field("storage");
        for (int i = 0; i < 45; i++) {
            storage.addWord("Frequent", new URL(site + "page" + i + ".html"));
        }
        assertEquals("List too Large. Try searching for a less frequent word\n",
                search("pageSearch", "Frequent"));
    }

    @Test
    public void stopTurnsTheButtonBackToCrawlAndEndsTheRun() throws Exception {
        // The button still reads Stop! while the crawler waits on its empty queue.
        assertEquals("Stop!", onEventThread("craButton", null));
        assertEquals("Crawl", onEventThread("craButton", "craButton"));
        assertFalse(MechaWar.running());
    }

    /** Types word into the search field, presses the button and returns the search results. */
    private static String search(String button, String word) throws Exception {
        EventQueue.invokeAndWait(() -> ((JTextField) field("seaField")).setText(word));
        return onEventThread("seaDisp", button);
    }

    /** Presses button, if one is named, on the event thread and then reads the text of shown. */
    private static String onEventThread(String shown, String button) throws Exception {
        // A one-element array carries the result out of the lambda.
        String[] text = new String[1];
        EventQueue.invokeAndWait(() -> {
            if (button != null) {
                ((JButton) field(button)).doClick();
            }
            // Read in the same event-thread task as the click, so no other event runs in between.
            text[0] = text(shown);
        });
        return text[0];
    }

    private static String text(String name) {
        try {
            Object component = field(name);
            // Any component with a public getText works, whether field, label, button or text
            // area.
            return (String) component.getClass().getMethod("getText").invoke(component);
        } catch (ReflectiveOperationException ex) {
            // Wrapped as unchecked so event-thread lambdas can call it.
            throw new IllegalStateException(ex);
        }
    }

    private static Object field(String name) {
        try {
            // Only fields declared by MechaWar itself are found; setAccessible opens private ones.
            Field field = MechaWar.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(window);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** True once the crawler thread waits on its empty queue, with both scanners of the last page done. */
    private static boolean crawlerWaiting() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // Only WAITING counts, not TIMED_WAITING, and only with Crawler.run somewhere on the
            // stack.
            if (entry.getKey().getState() == Thread.State.WAITING) {
                for (StackTraceElement frame : entry.getValue()) {
                    if (frame.getClassName().equals(Crawler.class.getName())
                            && frame.getMethodName().equals("run")) {
                        return true;
                    }
                }
            }
        }
        // False while the crawler is still working or has not started.
        return false;
    }
}
