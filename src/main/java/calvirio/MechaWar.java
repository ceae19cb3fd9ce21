/*
 * Builds the Swing window that starts and stops a crawl and shows what the crawl collected. The
 * Crawl button sets the shared running flag, and threadBgn then queues work on the event thread
 * that makes a fresh MechStore and Crawler and starts the crawler on its own thread. Crawler.run
 * keeps looping only while running() is true and crawl still points at it. Components that other
 * classes write to are static, so MechStore can reach them through appendCraDisp, appendSeaDisp
 * and addTotal without holding the window; those fields are filled only in initComponents, so a
 * MechaWar must be built first.
 */
package calvirio;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class MechaWar extends JFrame {
    /**
     * Assigned on the event thread each time Crawl builds a crawler; volatile so a crawler thread
     * comparing it with itself sees the newest value, and an older crawler sees the mismatch and
     * leaves its loop.
     */
    static volatile Crawler crawl;
    /**
     * Replaced by threadBgn on each Crawl, so the Display and Search buttons always query the
     * latest crawl's data; before the first Crawl it is empty, so displays list nothing and
     * searches answer Word not Found.
     */
    private static MechStore storage = new MechStore();
    /**
     * Polled by Crawler.run through running() and cleared by the Stop! button, or by a Crawl
     * that could not build its crawler.
     */
    private static volatile boolean running = false;

    /** Creates new form MechaWar */
    public MechaWar() {
        // initComponents assigns the static component fields, so a window must exist before
        // threadBgn or any of the static append methods can run.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        craPanel = new JPanel();
        craButton = new JButton();
        urlButton = new JButton();
        craScrollPanel = new JScrollPane();
        craDisp = new JTextArea();
        initLabel = new JLabel();
        worLabel = new JLabel();
        craLabel = new JLabel();
        domLabel = new JLabel();
        domField = new JTextField();
        worField = new JTextField();
        initField = new JTextField();
        disButton = new JButton();
        seaPanel = new JPanel();
        seaScrollPanel = new JScrollPane();
        seaDisp = new JTextArea();
        seaField = new JTextField();
        pageSearch = new JButton();
        occSearch = new JButton();

        // Closing the window ends the JVM, which also ends the crawler and scanner threads.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Mecha Crawler");

        craPanel.setBorder(BorderFactory.createTitledBorder("Crawler"));

        // The button text doubles as the crawl state: craButtonActionPerformed compares it with
        // "Crawl" to choose between starting and stopping, so renaming this label means changing
        // that check too.
        craButton.setText("Crawl");
        craButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                craButtonActionPerformed(evt);
            }
        });

        urlButton.setText("Display URL");
        urlButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                urlButtonActionPerformed(evt);
            }
        });

        craDisp.setColumns(20);
        craDisp.setEditable(false);
        craDisp.setRows(5);
        craScrollPanel.setViewportView(craDisp);

        initLabel.setText("Initial Web Page");

        worLabel.setText("Word Restriction");

        // Shows how many distinct link targets have been recorded; addTotal overwrites it each
        // time MechStore sees a link URL for the first time.
        craLabel.setText("0");
        craLabel.setBorder(BorderFactory.createEtchedBorder());

        domLabel.setText("Domain Restriction");

        // Becomes the domain restriction, which UrlScanner compiles as a regular expression and
        // tests with find, so a link is kept when any part of its full text matches; the dots in
        // this default match any character.
        domField.setText("http://www.college.example/");

        // Handed to the Crawler as the word pattern; this default matches runs of four or more
        // ASCII letters.
        worField.setText("[a-zA-Z]{4,}");
        worField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                worFieldActionPerformed(evt);
            }
        });

        // Must parse as an absolute URL, otherwise the URL constructor in threadBgn throws and the
        // Crawl button is reset.
        initField.setText("http://www.college.example/");

        disButton.setText("Display Words");
        disButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disButtonActionPerformed(evt);
            }
        });

        GroupLayout craPanelLayout = new GroupLayout(craPanel);
        craPanel.setLayout(craPanelLayout);
        // Labels form a left column, fields and the counter a right column, and the crawl text
        // area spans the full width below, growing with the window.
        craPanelLayout.setHorizontalGroup(
            craPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(craPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(craPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(urlButton, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                    .addComponent(craButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                    .addComponent(initLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                    .addComponent(domLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                    .addComponent(worLabel, GroupLayout.Alignment.LEADING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(craPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(disButton, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, craPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(craLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(initField, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)
                        .addComponent(domField)
                        .addComponent(worField)))
                .addContainerGap())
            .addComponent(craScrollPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
        );
        craPanelLayout.setVerticalGroup(
            craPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(craPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(craPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(initLabel)
                    .addComponent(initField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(craPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(domLabel)
                    .addComponent(domField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(craPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(worLabel)
                    .addComponent(worField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(craPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(craButton)
                    .addComponent(craLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(craPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(urlButton)
                    .addComponent(disButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(craScrollPanel, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE))
        );

        seaPanel.setBorder(BorderFactory.createTitledBorder("Web Search"));

        seaDisp.setColumns(20);
        seaDisp.setEditable(false);
        seaDisp.setRows(5);
        seaScrollPanel.setViewportView(seaDisp);

        // The text is looked up as an exact key in MechStore's word map, so case and spacing must
        // match the word as it was stored.
        seaField.setText("Hollister");

        // For each page holding the word, lists how many distinct pages link to it; the store
        // refuses the list when the word is on 45 or more pages.
        pageSearch.setText("Search by Page Count");
        pageSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pageSearchActionPerformed(evt);
            }
        });

        // Lists each page holding the word with how many times the word was recorded there.
        occSearch.setText("Search by Occurrance Count");
        occSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                occSearchActionPerformed(evt);
            }
        });

        GroupLayout seaPanelLayout = new GroupLayout(seaPanel);
        seaPanel.setLayout(seaPanelLayout);
        // The search field sits on top, the two buttons are pushed to opposite ends by a
        // stretchable gap, and the text area fills the rest.
        seaPanelLayout.setHorizontalGroup(
            seaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(seaScrollPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 406, Short.MAX_VALUE)
            .addGroup(seaPanelLayout.createSequentialGroup()
                .addComponent(pageSearch)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 96, Short.MAX_VALUE)
                .addComponent(occSearch))
            .addComponent(seaField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 406, Short.MAX_VALUE)
        );
        seaPanelLayout.setVerticalGroup(
            seaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(seaPanelLayout.createSequentialGroup()
                .addComponent(seaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(seaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pageSearch)
                    .addComponent(occSearch))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(seaScrollPanel, GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The crawler panel keeps its preferred width and the search panel takes any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(craPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(seaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(craPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(seaPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame from the preferred sizes set above, before main makes it visible.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Stopping only clears the flag: the crawler thread ends its loop the next time it tests
     * running(), and scanner threads already started are not interrupted.
     */
    private void craButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_craButtonActionPerformed
        if (craButton.getText().equals("Crawl")) {
            craButton.setText("Stop!");
            // The flag is set before threadBgn queues the crawler, so the new Crawler.run sees
            // true on its first check.
            running = true;
            threadBgn();
        } else {
            craButton.setText("Crawl");
            running = false;
        }
    }//GEN-LAST:event_craButtonActionPerformed

    /**
     * Clears the crawl area, then MechStore lists every word in String order, uppercase before
     * lowercase, each followed by indented lines of count and page.
     */
    private void disButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_disButtonActionPerformed
        craDisp.setText("");
        storage.displayWords();
    }//GEN-LAST:event_disButtonActionPerformed

    private void worFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_worFieldActionPerformed
    }//GEN-LAST:event_worFieldActionPerformed

    /**
     * Clears the crawl area and lists each recorded link with the number of times it was found, in
     * hash-map order.
     */
    private void urlButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_urlButtonActionPerformed
        craDisp.setText("");
        storage.displayUrls();
    }//GEN-LAST:event_urlButtonActionPerformed

    /**
     * The store pads each count to four places before sorting the lines as strings, so pages come
     * out by ascending count: "   3 ..." precedes "  12 ..." because a space sorts before '1'.
     */
    private void occSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_occSearchActionPerformed
        seaDisp.setText("");
        storage.occurance(seaField.getText());
    }//GEN-LAST:event_occSearchActionPerformed

    /**
     * Pages that no recorded page links to are listed with a count of 0.
     */
    private void pageSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pageSearchActionPerformed
        seaDisp.setText("");
        storage.supportLinks(seaField.getText());
    }//GEN-LAST:event_pageSearchActionPerformed

    /** 
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the window on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MechaWar().setVisible(true);
            }
        });
    }
   
    /**
     * Queued with invokeLater because it reads the text fields and may set button text; it runs
     * after the current click handler returns.
     */
    private static void threadBgn() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // A fresh store per crawl keeps counts from an earlier crawl out; it is assigned
                // before the Crawler is built so the crawler and the buttons share the same store.
                storage = new MechStore();
                try {
                    // The Crawler constructor only stores its arguments and makes a new link queue
                    // for Crawler.add; the start page is opened later on the crawler thread, so an
                    // unreachable page ends Crawler.run rather than reaching these catch blocks.
                    crawl = new Crawler(new URL(initField.getText()),
                            domField.getText(), worField.getText(), storage);
                } catch (MalformedURLException ex) {
                    Logger.getLogger(MechaWar.class.getName()).log(Level.SEVERE, null, ex);
                    // Restoring both the label and the flag makes the next click a new Crawl
                    // rather than a Stop.
                    craButton.setText("Crawl");
                    running = false;
                    return;
                } catch (IOException ex) {
                    Logger.getLogger(MechaWar.class.getName()).log(Level.SEVERE, null, ex);
                    craButton.setText("Crawl");
                    running = false;
                    return;
                }
                // The crawler gets its own thread so the event thread stays free to handle Stop,
                // display and search clicks.
                Thread crawlThread = new Thread(crawl);
                crawlThread.start();
            }
        });
    }

    /**
     * Read by Crawler.run on every pass of its loop.
     */
    public static boolean running() {
        return running;
    }
    
    /**
     * Each call adds one line; MechStore's displayUrls and displayWords call it from the Display
     * button handlers.
     */
    public static void appendCraDisp(String s) {
        craDisp.append(s + "\n");
    }
    
    /**
     * Each call adds one line; MechStore's occurance and supportLinks call it from the Search
     * button handlers.
     */
    public static void appendSeaDisp(String s) {
        seaDisp.append(s + "\n");
    }
    
    /**
     * Called from MechStore.assosiate on a scanner thread with the running count of distinct
     * links, so the third new link sets the label to "3"; the lock is the MechaWar class.
     */
    public static synchronized void addTotal(int n) {
        craLabel.setText(n + "");
    }

    // Variables declaration//GEN-BEGIN:variables
    private static JButton craButton;
    /**
     * Static so the static methods above reach the components from other classes; building a
     * second window would reassign them to that window's components.
     */
    private static JTextArea craDisp;
    private static JLabel craLabel;
    private JPanel craPanel;
    private JScrollPane craScrollPanel;
    private static JButton disButton;
    private static JTextField domField;
    private JLabel domLabel;
    private static JTextField initField;
    private JLabel initLabel;
    private static JButton occSearch;
    private static JButton pageSearch;
    private static JTextArea seaDisp;
    private JTextField seaField;
    private JPanel seaPanel;
    private JScrollPane seaScrollPanel;
    private JButton urlButton;
    private static JTextField worField;
    private JLabel worLabel;
    // End of variables declaration//GEN-END:variables
}
