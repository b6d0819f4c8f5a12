/*
 * Tracks grammar files on disk for each grammar name, naming each new file with a unique
 * millisecond time stamp. It keeps the entries for a name newest first in a hashtable. getFile
 * returns the newest entry. deleteObsolete removes older entries once they are more than three
 * minutes old, or at once when no grammars are in use. deleteFiles drops the name from the table
 * right away and posts a server event that deletes all of its files three minutes later.
 */
package server;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class GSLFileMan
  {
    private Server s;
    private String sDir;
    /**
     * Maps a grammar name to its NameEntrySet; a name is present from its first createFile until
     * deleteFiles.
     */
    private Hashtable ht;
    /**
     * Last stamp handed out, kept so that successive stamps strictly increase.
     */
    private long iLastTimeStamp;

    /** Create this GSLFileMan for the specified server
    */
    public GSLFileMan(Server s)
      {
        this.s = s;
        this.sDir = SystemInfo.getNamesGrammarsDir();
        this.ht = new Hashtable();
      }

    /** Create a new, uniquely time-stamped grammar file name for sGrammarName
    */
    public File createFile(String sGrammarName)
      {
        // For name "Sales" and stamp 1000 the file is "Sales-1000.gsl"; the entry is recorded
        // before the File is returned, and no file is written on disk here.
        long iTimeStamp = getUniqueTimeStamp();
        String sFileName = sGrammarName + "-" + iTimeStamp + ".gsl";
        addToHash(sGrammarName, sFileName, iTimeStamp);
        return new File(sDir, sFileName);
      }

    /** Post an event to delete the files associated with sGrammarName in deferred fashion
    * so no concurrency issue is raised.
    */
    public void deleteFiles(String sGrammarName)
      {
        NameEntrySet nes = getHash(sGrammarName);
        if (nes == null) return;
        // The name leaves the table before the delete is posted, so getFile returns null for it at
        // once even though its files stay on disk for three minutes; the event gets the file names
        // taken now.
        removeFromHash(sGrammarName);
        Log.log("Posting deferred delete of obsolete department grammar files with name " + sGrammarName);
        class DeleteEvent extends Q.Event
          {
            private StringSet ssFileNames;

            public DeleteEvent(StringSet ssFileNames)
              {
                this.ssFileNames = ssFileNames;
              }
              
            public void dispatch()
              {
                for (int i=0; i<ssFileNames.size(); i++)
                  {
                    String sFileName = ssFileNames.elementAt(i);
                    Log.log("Deleting obsolete grammar file " + sFileName);
                    // The result of delete is ignored, so a file that is already gone is passed
                    // over.
                    new File(sDir, sFileName).delete();
                  }
              }
          }
        // delay three minutes.
        s.post(3*60*1000, new DeleteEvent(nes.getFileNames()));
      }

    /** Get the (newest) File associated with sGrammarName
    */
    public File getFile(String sGrammarName)
      {
        NameEntrySet nes = getHash(sGrammarName);
        if (nes == null) return null;
        // Index 0 is the newest entry because addToHash inserts at the front.
        return new File(sDir, nes.elementAt(0).sFileName);
      }

    /** Delete the obsolete files associated with sGrammarName, as long
    * as they've been obsolete for more than three minutes OR we don't currently have any grammars
    * in use.
    * This call leaves the newest file associated with sGrammarName.
    */
    public void deleteObsolete(String sGrammarName)
      {
        NameEntrySet nes = getHash(sGrammarName);
        if (nes == null) return;
        // Walks from the oldest entry at the end down to index 1, so the newest entry is never
        // removed. Removing from the end keeps lower indexes valid. Since the list is newest
        // first, the first entry that fails the test stops the walk: with grammars in use and
        // entries aged 0, 100000 and 200000 ms, only the last one goes.
        for (int i=nes.size()-1; i>=1 &&
            (SpeechDialog.getCountGrammarsInUse() == 0
            || System.currentTimeMillis()-nes.elementAt(i).iTimeStamp > 3*60*1000); i--)
          {
            File f = new File(sDir, nes.elementAt(i).sFileName);
            f.delete();
            nes.remove(i);
          }
      }
      
    private long getUniqueTimeStamp()
      {
        // Two files created in the same millisecond, with the clock at 5000 both times, get 5000
        // and then 5001; stamps also never go backward if the clock does.
        iLastTimeStamp = Math.max(System.currentTimeMillis(), iLastTimeStamp + 1);
        return iLastTimeStamp;
      }

    private void addToHash(String sGrammarName, String sFileName, long iTimeStamp)
      {
        NameEntry ne = new NameEntry(sFileName, iTimeStamp);
        NameEntrySet nes = getHash(sGrammarName);
        if (nes == null)
          {
            nes = new NameEntrySet();
            ht.put(sGrammarName, nes);
          }
        nes.insert(ne, 0); // newest first.
      }

    private void removeFromHash(String sGrammarName)
      {
        ht.remove(sGrammarName);
      }
      
    private NameEntrySet getHash(String sGrammarName)
      {
        return (NameEntrySet)ht.get(sGrammarName);
      }

    private class NameEntry
      {
        public String sFileName;
        public long iTimeStamp;

        public NameEntry(String sFileName, long iTimeStamp)
          {
            this.sFileName = sFileName;
            this.iTimeStamp = iTimeStamp;
          }
      }

    private class NameEntrySet
      {
        private Vector vNameEntry;

        public NameEntrySet()
          {
            this.vNameEntry = new Vector();
          }

        public void addMulti(NameEntry nte)
          {
            vNameEntry.addElement(nte);
          }

        public void insert(NameEntry ne, int i)
          {
            vNameEntry.insertElementAt(ne, i);
          }
          
        public void remove(int i)
          {
            vNameEntry.removeElementAt(i);
          }

        /**
         * Removes only the first entry with a matching file name.
         */
        public void remove(String sFileName)
          {
            for (int i=0; i<size(); i++)
              {
                if (elementAt(i).sFileName.equals(sFileName))
                  {
                    remove(i);
                    break;
                  }
              }
          }

        public NameEntry elementAt(int i)
          {
            Debug.assertx(0 <= i && i < size());
            return (NameEntry)vNameEntry.elementAt(i);
          }
          
        public int size()
          {
            return vNameEntry.size();
          }

        public StringSet getFileNames()
          {
            StringSet ss = new StringSet();
            for (int i=0; i<size(); i++)
              {
                ss.addMulti(elementAt(i).sFileName);
              }
            return ss;
          }
      }
      
  }
