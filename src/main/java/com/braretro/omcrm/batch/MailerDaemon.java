package com.braretro.omcrm.batch;

import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * A daemon which fetches messages from an IMAP mailbox and creates cases from them.
 * Runs in a loop.
 * Each mail found is converted to a case with a note and moved to the archive folder.
 * After each check it sleeps a little.
 */

public class MailerDaemon extends BatchBase {

    /**
     * Sleep time in milliseconds between two checks of the mailbox.
     */
    public static final long SLEEP_TIME = 10000L;


    /**
     * Stamp is 12 digits, year down to minute, with no seconds. The sequence number appended in
     * run() is what keeps ids apart within one minute.
     */
    public static final String S_DATE_FORMAT = "yyyyMMddHHmm";
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat(S_DATE_FORMAT);


    /**
     * Polls forever. Each pass reconnects, turns every inbox message into a case with a linked
     * note, copies them all to the archive and expunges the inbox. An exception in a pass is
     * printed and the loop goes on after the sleep.
     */
    void run() throws Exception {
        int k = 0;
        int seq = 0;
        String lastStamp = "";
        ClassVO caseclass = clbrowser.getClass("t_case");
        ClassVO notesclass = clbrowser.getClass("t_notes");

            // The mailbox comes from mail.properties (mail.incoming.protocol, mail.imap.host/port/user/password).
            Properties settings = com.braretro.mail.MailClient.getSettings();
            String provider=settings.getProperty("mail.incoming.protocol", "imap");
            String host=settings.getProperty("mail."+provider+".host", "mail.company.example");
            int port=Integer.parseInt(settings.getProperty("mail."+provider+".port", "-1"));
            String username=settings.getProperty("mail."+provider+".user", "mailuser");
            String password=settings.getProperty("mail."+provider+".password", "CHANGE_ME");
            String mbox = "INBOX";
            String archivebox = "ARCHIVE";

            Properties props = new Properties();

            // Properties stay empty because host, user and password go to connect() instead.
            // getDefaultInstance returns the one default session of the JVM.
            Session session = Session.getDefaultInstance(props, null);
            while (true) {
                k++;
                Store store = null;
            try {

                logger.debug("Session created");
                // A new store is opened each pass and closed when the pass ends.
                store = session.getStore(provider);
                store.connect(host, port, username, password);

                Folder inbox;
                Folder dflt = store.getDefaultFolder();
                if (dflt == null) {
                    System.out.println("No default folder");
                    System.exit(1);
                }

                if (mbox == null) mbox = "INBOX";

                inbox = dflt.getFolder(mbox);
                if (inbox == null) {
                    System.out.println("Invalid folder");
                    System.exit(1);
                }
                // The archive is looked up from the store root, not under the default folder like
                // the inbox.
                Folder archive = store.getFolder(archivebox);

                // If either folder fails to open, the whole process ends, not just this pass.
                try {
                    inbox.open(Folder.READ_WRITE);
                    archive.open(Folder.READ_WRITE);
                } catch (MessagingException ex) {
                    System.out.println("Invalid folder");
                    System.exit(1);
                }

                 // This is a snapshot of the messages present now; mail arriving later waits for
                 // the next pass.
                 Message[] message = inbox.getMessages();

                int n = message.length;
                 for (int i = 0; i < n; i++) {
                     logger.debug( i + ": " + Arrays.toString(message[i].getFrom()) + "\t" + message[i].getSubject());
                    //new Case with notes
                    DataInstance di = new DataInstance(caseclass);
                    // Ref is MAIL-yyyyMMddHHmm-n, e.g. MAIL-<12-digit stamp>-3 for the third mail
                    // of that minute.
                    String stamp = DATE_FORMAT.format(new Date());
                    if (!stamp.equals(lastStamp)) {
                        lastStamp = stamp;
                        seq = 0;
                    }
                    di.setValue("ref","MAIL-"+stamp+"-"+(++seq));
                    di.setValue("title","Mail:"+message[i].getSubject());
                    DataInstance diNotes = new DataInstance(notesclass);
                    diNotes.setValue("text","Received message:"+ message[i].getSubject()+"\n"
                            +"From:"+ Arrays.toString(message[i].getFrom())+"\n"
                            +"To:"+ Arrays.toString(message[i].getAllRecipients())+"\n"
                            +"Received at:"+DATE_FORMAT.format(message[i].getReceivedDate())
                    );
                    QuerySave qs = new QuerySave();
                    // The relate call below pairs case and note by the indexes 0 and 1, so keep
                    // this order of adds.
                    qs.addInstance(0,di);
                    qs.addInstance(1,diNotes);
                    qs.relateInstancesOMS(0,1,"case2notes",null,null,true);
                    try {
                        qs.save();
                    } catch (Exception ex) {
                        Message[] done = Arrays.copyOf(message, i);
                        inbox.copyMessages(done, archive);
                        inbox.setFlags(done, new Flags(Flags.Flag.DELETED), true);
                        inbox.expunge();
                        throw ex;
                    }
                    // A save failure archives and expunges the messages saved before it, then
                    // jumps to the outer catch.
                 }
                 // Finally, only if valid messages were copied let's expunge
                inbox.copyMessages(message,archive);
                // Flagged after the copy, so that the archived copies do not carry \Deleted.
                inbox.setFlags(message, new Flags(Flags.Flag.DELETED), true);
                inbox.expunge();

                // close(true) also expunges deleted messages on close.
                inbox.close(true);
                archive.close(true);
                store.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (store != null && store.isConnected()) {
                    try {
                        store.close();
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            }
            //sleep
            logger.debug("Sleeping");
            // The sleep follows both good and failed passes, so a broken connection is retried
            // every SLEEP_TIME ms (10 s).
            try {
                Thread.currentThread().sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a failure in setUp or before the loop returns here; the loop itself never ends
     * normally.
     */
    public static void main(String[] args)  {
        MailerDaemon md = new MailerDaemon();
        try {
			md.setUp(args);
			
            md.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
