/*
 * Defines the transactions exchanged during synchronization as objects that can write themselves
 * to a data stream, be rebuilt from one, and then apply their change. A sender calls write, which
 * emits a header of two ints (type code, then transaction number) followed by the subclass
 * payload. A receiver calls the static read, which consumes the header, switches on the type code
 * and lets the matching subclass read its payload in the same field order. The receiver then calls
 * applyTrans, which in most subclasses passes the decoded payload to one SyncMan method. The
 * header carries no payload length, so each subclass's read and write must stay in step or every
 * later field in the stream is misread.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Abstract base holding the two header fields every transaction shares. Each subclass adds its
 * payload fields and a static read(DataInputStream, int) that receives the transaction number
 * already consumed here. Subclasses with a payload override write and call super.write first.
 */
public abstract class SyncTrans {

    /**
     * Shared instance of the Null transaction with transaction number 0; its isNull returns true,
     * so it can be recognised without comparing type codes.
     */
    static public final SyncTrans trNull = new Null();

    /**
     * Type codes written as the first int of every transaction; read maps each code to exactly one
     * subclass, so a code's value must not change once streams containing it exist.
     */
    static public final int stNull = 0;
    static public final int stUpdateSystem = 1;
    static public final int stCreate = 2;
    static public final int stRemove = 3;
    static public final int stUpdate = 4;
    static public final int stAddMember = 5;
    static public final int stRemoveMember = 6;
    static public final int stAddVMessage = 7;
    static public final int stUpdateVMessage = 8;
    static public final int stAddTMessage = 9;
    static public final int stUpdateTMessage = 10;
    static public final int stEnrollments = 11;
    static public final int stVoiceprint = 12;
    static public final int stAddInnerCircle = 13;
    static public final int stRemoveInnerCircle = 14;
    static public final int stRefreshInnerCircle = 15;
    static public final int stEntityFiles = 16;
    static public final int stFiles = 17;
    static public final int stReportLogs = 18;
    static public final int stBackup = 19;
    static public final int stSweep = 20;

    /**
     * These codes continue the sequence without gaps, 21 through 30; a new type needs a fresh
     * code, a case in read and a subclass passing that code to super.
     */
    static public final int stMemberTimestamp = 21;
    static public final int stReplaceDeviceStatus = 22;
    static public final int stApplicationData = 23;
    static public final int stAddEnrollment = 24;
    static public final int stRemoveEnrollment = 25;
    static public final int stDeferredRemove = 26;
    static public final int stRecentCalls = 27;
    static public final int stAddCallInfo = 28;
    static public final int stUpdateCallInfo = 29;
    static public final int stRemoveCallInfo = 30;

    /**
     * Type code of this transaction, set by each subclass constructor to its own st constant and
     * written first by write.
     */
    public int iSyncType;
    /**
     * Transaction number, written second. Constructors without an iTrans argument leave it 0 and
     * setTransNo can assign it afterwards, while read restores the value found in the stream.
     */
    public int iTrans;

    /**
     * Used by every subclass constructor through super, so the type code is always fixed at
     * construction time.
     */
    public SyncTrans(int iSyncType, int iTrans) {
        this.iSyncType = iSyncType;
        this.iTrans = iTrans;
    }

    /**
     * Leaves both fields 0, the same pair of values as stNull with transaction number 0.
     */
    public SyncTrans() {
    }

    /**
     * Overwrites only the transaction number; the type code stays as the constructor set it.
     */
    public void setTransNo(int iTrans) {
    	this.iTrans = iTrans;
    }
    
    /**
     * The base answer is false; only Null overrides this to return true.
     */
    public boolean isNull() {
        return false;
    }

    /**
     * Writes the 8-byte header as two big-endian ints; payload-carrying subclasses call this first
     * so the header always precedes their own fields.
     */
    public void write(DataOutputStream s) throws IOException {
        s.writeInt(iSyncType);
        s.writeInt(iTrans);
    }

    /**
     * Decodes one complete transaction: consumes the header here, then hands the stream, now
     * positioned at the payload, to the subclass read for that type code together with the
     * transaction number.
     */
    public static SyncTrans read(DataInputStream s) throws IOException {
        int iSyncType, iTrans;

        // The order must mirror write: type code first, then transaction number; readInt throws
        // EOFException if the stream ends inside the header.
        iSyncType = s.readInt();
        iTrans = s.readInt();

        // Each case returns at once, so there is no fall-through. For example, a header of type 3
        // and transaction 42 goes to Remove.read, which reads one UTF string and returns a Remove
        // carrying 42.
        switch (iSyncType) {
          case stNull:
            return Null.read(s, iTrans);

          case stUpdateSystem:
            return UpdateSystem.read(s, iTrans);

          case stCreate:
            return Create.read(s, iTrans);

          case stRemove:
            return Remove.read(s, iTrans);

          case stUpdate:
            return Update.read(s, iTrans);

          case stAddMember:
            return AddMember.read(s, iTrans);

          case stRemoveMember:
            return RemoveMember.read(s, iTrans);

          case stAddVMessage:
            return AddVMessage.read(s, iTrans);

          case stUpdateVMessage:
            return UpdateVMessage.read(s, iTrans);

          case stAddTMessage:
            return AddTMessage.read(s, iTrans);

          case stUpdateTMessage:
            return UpdateTMessage.read(s, iTrans);

          case stEnrollments:
            return Enrollments.read(s, iTrans);

          case stVoiceprint:
            return Voiceprint.read(s, iTrans);

          case stAddInnerCircle:
            return AddInnerCircle.read(s, iTrans);

          case stRemoveInnerCircle:
            return RemoveInnerCircle.read(s, iTrans);

          case stRefreshInnerCircle:
            return RefreshInnerCircle.read(s, iTrans);

          case stEntityFiles:
            return EntityFiles.read(s, iTrans);

          case stFiles:
            return Files.read(s, iTrans);

          case stReportLogs:
            return ReportLogs.read(s, iTrans);

          case stBackup:
            return Backup.read(s, iTrans);

          case stSweep:
            return Sweep.read(s, iTrans);
              
          case stMemberTimestamp:
                  return MemberTimestamp.read(s, iTrans);
              
          case stReplaceDeviceStatus:
                  return ReplaceDeviceStatus.read(s, iTrans);
          
          case stApplicationData:
                  return ApplicationData.read(s, iTrans);
              
          case stAddEnrollment:
                  return AddEnrollment.read(s, iTrans);
              
          case stRemoveEnrollment:
                  return RemoveEnrollment.read(s, iTrans);
              
          case stDeferredRemove:
                  return DeferredRemove.read(s, iTrans);
              
          case stRecentCalls:
                  return RecentCalls.read(s, iTrans);
                      
          case stAddCallInfo:
        	 return AddCallInfo.read(s, iTrans);
                          
          case stUpdateCallInfo:
         	 return UpdateCallInfo.read(s, iTrans);            
                              
          case stRemoveCallInfo:
         	 return RemoveCallInfo.read(s, iTrans);            
        
          // For a code with no case, Debug.fail is called and null is returned with any payload
          // still unread, so the caller receives null rather than a transaction.
          default:
            Debug.fail();
            return null;
        }
    }

    /**
     * Carries out the decoded change through the given SyncMan; the subclasses shown catch
     * nothing, so a DLException raised there reaches the caller.
     */
    public abstract void applyTrans(SyncMan syncman) throws DLException;

    /**
     * Placeholder transaction with no payload; it reports isNull as true and its applyTrans has an
     * empty body.
     */
    public static class Null extends SyncTrans {

        /**
         * Uses transaction number 0, the same as trNull.
         */
        public Null() {
            this(0);
        }

        public Null(int iTrans) {
            super(stNull, iTrans);
        }

        /**
         * The only override of isNull, so trNull and any Null produced by read both answer true.
         */
        public boolean isNull() {
            return true;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
        }

        /**
         * There is no payload, so nothing is read past the header that the base read already
         * consumed.
         */
        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            return new Null(iTrans);
        }

        public String toString() {
            return "NullTrans";
        }
    }

    /**
     * Carries a KVSet of system values; applying it passes the set to syncUpdateSystem.
     */
    public static class UpdateSystem extends SyncTrans {

        private KVSet kvsSystem;

        /**
         * Form used when the transaction number is not yet known; it delegates with 0, which
         * setTransNo can later replace. The other subclasses follow the same pattern.
         */
        public UpdateSystem(KVSet kvsSystem) {
            this(kvsSystem, 0);
        }

        /**
         * Full form used by read, so the decoded transaction keeps the number that came from the
         * stream.
         */
        public UpdateSystem(KVSet kvsSystem, int iTrans) {
            super(stUpdateSystem, iTrans);
            this.kvsSystem = kvsSystem;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncUpdateSystem(kvsSystem);
        }

        /**
         * The payload is only the serialized KVSet, read with KVSet.read from the position where
         * write placed it.
         */
        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            KVSet kvsSystem;

            kvsSystem = KVSet.read(s);

            return new UpdateSystem(kvsSystem, iTrans);
        }

        /**
         * Writes the header first, then the KVSet; kvsSystem must be non-null, or calling write on
         * it throws NullPointerException.
         */
        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            kvsSystem.write(s);
        }

        public String toString() {
            return "Update System";
        }
    }

    /**
     * Payload is a name followed by a KVSet; applying it calls syncCreate with both.
     */
    public static class Create extends SyncTrans {

        private String sName;
        private KVSet kvsEntity;

        public Create(String sName, KVSet kvsEntity) {
            this(sName, kvsEntity, 0);
        }

        public Create(String sName, KVSet kvsEntity, int iTrans) {
            super(stCreate, iTrans);
            this.sName = sName;
            this.kvsEntity = kvsEntity;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncCreate(sName, kvsEntity);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sName;
            KVSet kvsEntity;

            // readUTF expects a 2-byte length followed by modified UTF-8 bytes, matching writeUTF
            // on the sending side. The name is read before the KVSet because write emits it first.
            sName = s.readUTF();
            kvsEntity = KVSet.read(s);

            return new Create(sName, kvsEntity, iTrans);
        }

        /**
         * writeUTF throws UTFDataFormatException if the encoded name exceeds 65535 bytes, and a
         * null name throws NullPointerException.
         */
        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sName);
            kvsEntity.write(s);
        }

        public String toString() {
            return "Create " + sName;
        }
    }

    /**
     * Shares Create's payload layout, a name then a KVSet, and differs only in its type code and
     * in calling syncUpdate. The type code alone tells read which of the two to build.
     */
    public static class Update extends SyncTrans {

        private String sName;
        private KVSet kvsEntity;

        public Update(String sName, KVSet kvsEntity) {
            this(sName, kvsEntity, 0);
        }

        public Update(String sName, KVSet kvsEntity, int iTrans) {
            super(stUpdate, iTrans);
            this.sName = sName;
            this.kvsEntity = kvsEntity;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncUpdate(sName, kvsEntity);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sName;
            KVSet kvsEntity;

            sName = s.readUTF();
            kvsEntity = KVSet.read(s);

            return new Update(sName, kvsEntity, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sName);
            kvsEntity.write(s);
        }

        public String toString() {
            return "Update " + sName;
        }
    }

    /**
     * The payload is a single name, which applyTrans passes to syncRemove.
     */
    public static class Remove extends SyncTrans {

        private String sName;

        public Remove(String sName) {
            this(sName, 0);
        }

        public Remove(String sName, int iTrans) {
            super(stRemove, iTrans);
            this.sName = sName;
        }

        public void applyTrans(SyncMan syncman) throws DLException {

            syncman.syncRemove(sName);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sName;

            sName = s.readUTF();

            return new Remove(sName, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sName);
        }

        public String toString() {
            return "Remove " + sName;
        }
    }

    /**
     * Payload is two names, group first and member second; applying it calls syncAddMember with
     * them in that order.
     */
    public static class AddMember extends SyncTrans {

        private String sGroupName;
        private String sMemberName;

        public AddMember(String sGroupName, String sMemberName) {
            this(sGroupName, sMemberName, 0);
        }

        public AddMember(String sGroupName, String sMemberName, int iTrans) {
            super(stAddMember, iTrans);
            this.sGroupName = sGroupName;
            this.sMemberName = sMemberName;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncAddMember(sGroupName, sMemberName);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sGroupName, sMemberName;

            // Group name precedes member name in the stream; since both are plain strings,
            // swapping these two reads would silently swap their roles.
            sGroupName = s.readUTF();
            sMemberName = s.readUTF();

            return new AddMember(sGroupName, sMemberName, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sGroupName);
            s.writeUTF(sMemberName);
        }

        public String toString() {
            return "AddMember " + sMemberName + " to group " + sGroupName;
        }
    }

    /**
     * Uses the same two-string layout as AddMember, group then member, and calls syncRemoveMember.
     */
    public static class RemoveMember extends SyncTrans {

        private String sGroupName;
        private String sMemberName;

        public RemoveMember(String sGroupName, String sMemberName) {
            this(sGroupName, sMemberName, 0);
        }

        public RemoveMember(String sGroupName, String sMemberName, int iTrans) {
            super(stRemoveMember, iTrans);
            this.sGroupName = sGroupName;
            this.sMemberName = sMemberName;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncRemoveMember(sGroupName, sMemberName);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sGroupName, sMemberName;

            sGroupName = s.readUTF();
            sMemberName = s.readUTF();

            return new RemoveMember(sGroupName, sMemberName, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sGroupName);
            s.writeUTF(sMemberName);
        }

        public String toString() {
            return "RemoveMember " + sMemberName + " from group " + sGroupName;
        }
    }

    /**
     * Payload is a user name, a KVSet and a FileInfo, all handed to syncAddVMessage.
     */
    public static class AddVMessage extends SyncTrans {

        private String sUserName;
        private KVSet kvsMessage;
        private FileInfo fi;

        public AddVMessage(String sUserName, KVSet kvsMessage, FileInfo fi) {
            this(sUserName, kvsMessage, fi, 0);
        }

        public AddVMessage(String sUserName, KVSet kvsMessage, FileInfo fi, int iTrans) {
            super(stAddVMessage, iTrans);
            this.sUserName = sUserName;
            this.kvsMessage = kvsMessage;
            this.fi = fi;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncAddVMessage(sUserName, kvsMessage, fi);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            KVSet kvsMessage;
            FileInfo fi;

            // Field order here, user name then KVSet then FileInfo, must match the order used by
            // write below.
            sUserName = s.readUTF();
            kvsMessage = KVSet.read(s);
            fi = FileInfo.read(s);

            return new AddVMessage(sUserName, kvsMessage, fi, iTrans);
        }

        /**
         * fi is written last, so a reader depends on KVSet's serialized form ending exactly where
         * the FileInfo data begins.
         */
        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            kvsMessage.write(s);
            fi.write(s);
        }

        public String toString() {
            return "AddVMessage for " + sUserName;
        }
    }

    /**
     * Same three-field layout as AddVMessage: user name, KVSet and FileInfo. Applying it calls
     * syncUpdateVMessage.
     */
    public static class UpdateVMessage extends SyncTrans {

        private String sUserName;
        private KVSet kvsMessage;
        private FileInfo fi;

        public UpdateVMessage(String sUserName, KVSet kvsMessage, FileInfo fi) {
            this(sUserName, kvsMessage, fi, 0);
        }

        public UpdateVMessage(String sUserName, KVSet kvsMessage, FileInfo fi, int iTrans) {
            super(stUpdateVMessage, iTrans);
            this.sUserName = sUserName;
            this.kvsMessage = kvsMessage;
            this.fi = fi;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncUpdateVMessage(sUserName, kvsMessage, fi);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            KVSet kvsMessage;
            FileInfo fi;

            sUserName = s.readUTF();
            kvsMessage = KVSet.read(s);
            fi = FileInfo.read(s);

            return new UpdateVMessage(sUserName, kvsMessage, fi, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            kvsMessage.write(s);
            fi.write(s);
        }

        public String toString() {
            return "UpdateVMessage for " + sUserName;
        }
    }

    /**
     * Payload is a user name and a KVSet, passed to syncAddTMessage; unlike AddVMessage it carries
     * no FileInfo.
     */
    public static class AddTMessage extends SyncTrans {

        private String sUserName;
        private KVSet kvsMessage;

        public AddTMessage(String sUserName, KVSet kvsMessage) {
            this(sUserName, kvsMessage, 0);
        }

        public AddTMessage(String sUserName, KVSet kvsMessage, int iTrans) {
            super(stAddTMessage, iTrans);
            this.sUserName = sUserName;
            this.kvsMessage = kvsMessage;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncAddTMessage(sUserName, kvsMessage);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            KVSet kvsMessage;

            sUserName = s.readUTF();
            kvsMessage = KVSet.read(s);

            return new AddTMessage(sUserName, kvsMessage, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            kvsMessage.write(s);
        }

        public String toString() {
            return "AddTMessage for " + sUserName;
        }
    }

    /**
     * Same layout as AddTMessage, a user name then a KVSet, passed to syncUpdateTMessage.
     */
    public static class UpdateTMessage extends SyncTrans {

        private String sUserName;
        private KVSet kvsMessage;

        public UpdateTMessage(String sUserName, KVSet kvsMessage) {
            this(sUserName, kvsMessage, 0);
        }

        public UpdateTMessage(String sUserName, KVSet kvsMessage, int iTrans) {
            super(stUpdateTMessage, iTrans);
            this.sUserName = sUserName;
            this.kvsMessage = kvsMessage;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncUpdateTMessage(sUserName, kvsMessage);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            KVSet kvsMessage;

            sUserName = s.readUTF();
            kvsMessage = KVSet.read(s);

            return new UpdateTMessage(sUserName, kvsMessage, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            kvsMessage.write(s);
        }

        public String toString() {
            return "UpdateTMessage for " + sUserName;
        }
    }

    /**
     * Payload is a user name, a KVSet and a FileInfoSet, in that order.
     */
    public static class Enrollments extends SyncTrans {

        private String sUserName;
        private KVSet kvsEnrollments;
        private FileInfoSet fis;

        public Enrollments(String sUserName, KVSet kvsEnrollments, FileInfoSet fis) {
            this(sUserName, kvsEnrollments, fis, 0);
        }

        public Enrollments(String sUserName, KVSet kvsEnrollments, FileInfoSet fis, int iTrans) {
            super(stEnrollments , iTrans);
            this.sUserName = sUserName;
            this.kvsEnrollments = kvsEnrollments;
            this.fis = fis;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            KVSet kvsEnrollments;
            FileInfoSet fis;

            // All three fields are consumed in full so that the next transaction in the stream
            // starts at the right byte.
            sUserName = s.readUTF();
            kvsEnrollments = KVSet.read(s);
            fis = FileInfoSet.read(s);

            return new Enrollments(sUserName, kvsEnrollments, fis, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            kvsEnrollments.write(s);
            fis.write(s);
        }

        public String toString() {
            return "Enrollments for " + sUserName;
        }
    }

    /**
     * Payload is a user name and a FileInfoSet, passed to syncUpdateVoiceprint.
     */
    public static class Voiceprint extends SyncTrans {

        private String sUserName;
        private FileInfoSet fis;

        public Voiceprint(String sUserName, FileInfoSet fis) {
            this(sUserName, fis, 0);
        }

        public Voiceprint(String sUserName, FileInfoSet fis, int iTrans) {
            super(stVoiceprint, iTrans);
            this.sUserName = sUserName;
            this.fis = fis;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncUpdateVoiceprint(sUserName, fis);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            FileInfoSet fis;

            sUserName = s.readUTF();
            fis = FileInfoSet.read(s);

            return new Voiceprint(sUserName, fis, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            fis.write(s);
        }

        public String toString() {
            return "Voiceprint for " + sUserName;
        }
    }

    /**
     * Payload is a user name followed by an InnerCircleMemberSet.
     */
    public static class AddInnerCircle extends SyncTrans {

        private String sUserName;
        private InnerCircleMemberSet icms;

        public AddInnerCircle(String sUserName, InnerCircleMemberSet icms) {
            this(sUserName, icms, 0);
        }

        public AddInnerCircle(String sUserName, InnerCircleMemberSet icms, int iTrans) {
            super(stAddInnerCircle, iTrans);
            this.sUserName = sUserName;
            this.icms = icms;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            InnerCircleMemberSet icms;

            sUserName = s.readUTF();
            icms = InnerCircleMemberSet.read(s);

            return new AddInnerCircle(sUserName, icms, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            icms.write(s);
        }

        public String toString() {
            return "AddInnerCircle for " + sUserName;
        }
    }

    /**
     * Payload is a user name followed by a StringSet of member names.
     */
    public static class RemoveInnerCircle extends SyncTrans {

        private String sUserName;
        private StringSet ssMemberNames;

        public RemoveInnerCircle(String sUserName, StringSet ssMemberNames) {
            this(sUserName, ssMemberNames, 0);
        }

        public RemoveInnerCircle(String sUserName, StringSet ssMemberNames, int iTrans) {
            super(stRemoveInnerCircle, iTrans);
            this.sUserName = sUserName;
            this.ssMemberNames = ssMemberNames;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            StringSet ssMemberNames;

            sUserName = s.readUTF();
            ssMemberNames = StringSet.read(s);

            return new RemoveInnerCircle(sUserName, ssMemberNames, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            ssMemberNames.write(s);
        }

        public String toString() {
            return "RemoveInnerCircle for " + sUserName;
        }
    }

    /**
     * Payload is a user name followed by a single InnerCircleMember.
     */
    public static class RefreshInnerCircle extends SyncTrans {

        private String sUserName;
        private InnerCircleMember m;

        public RefreshInnerCircle(String sUserName, InnerCircleMember m) {
            this(sUserName, m, 0);
        }

        public RefreshInnerCircle(String sUserName, InnerCircleMember m, int iTrans) {
            super(stRefreshInnerCircle, iTrans);
            this.sUserName = sUserName;
            this.m = m;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            InnerCircleMember m;

            sUserName = s.readUTF();
            m = InnerCircleMember.read(s);

            return new RefreshInnerCircle(sUserName, m, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            m.write(s);
        }

        /**
         * Reads m.sMemberName, so m must be non-null here, as it must be in write.
         */
        public String toString() {
            return "RefreshInnerCircle for " + sUserName + " member= " + m.sMemberName;
        }
    }

    /**
     * Payload is an entity name and a FileInfoSet, passed to syncUpdateEntityFiles.
     */
    public static class EntityFiles extends SyncTrans {

        private String sName;
        private FileInfoSet fis;

        public EntityFiles(String sName, FileInfoSet fis) {
            this(sName, fis, 0);
        }

        public EntityFiles(String sName, FileInfoSet fis, int iTrans) {
            super(stEntityFiles, iTrans);
            this.sName = sName;
            this.fis = fis;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncUpdateEntityFiles(sName, fis);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sName;
            FileInfoSet fis;

            sName = s.readUTF();
            fis = FileInfoSet.read(s);

            return new EntityFiles(sName, fis, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sName);
            fis.write(s);
        }

        public String toString() {
            return "Files for entity " + sName;
        }
    }

    /**
     * Payload is only a FileInfoSet, with no name, passed to syncUpdateFiles.
     */
    public static class Files extends SyncTrans {

        private FileInfoSet fis;

        public Files(FileInfoSet fis) {
            this(fis, 0);
        }

        public Files(FileInfoSet fis, int iTrans) {
            super(stFiles, iTrans);
            this.fis = fis;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncUpdateFiles(fis);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            FileInfoSet fis;

            fis = FileInfoSet.read(s);

            return new Files(fis, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            fis.write(s);
        }

        /**
         * The text after "Files " comes from FileInfoSet's own toString.
         */
        public String toString() {
            return "Files " + fis;
        }
    }

    /**
     * Same payload shape as Files, a lone FileInfoSet, but with its own type code and applied
     * through syncReportLogs.
     */
    public static class ReportLogs extends SyncTrans {

        private FileInfoSet fis;

        public ReportLogs(FileInfoSet fis) {
            this(fis, 0);
        }

        public ReportLogs(FileInfoSet fis, int iTrans) {
            super(stReportLogs, iTrans);
            this.fis = fis;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncReportLogs(fis);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            FileInfoSet fis;

            fis = FileInfoSet.read(s);

            return new ReportLogs(fis, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            fis.write(s);
        }

        public String toString() {
            return "Report logs";
        }
    }

    /**
     * Header-only transaction: it does not override write, so the base write emits just the type
     * code and transaction number, and its read consumes nothing more.
     */
    public static class Backup extends SyncTrans {

        public Backup() {
            this(0);
        }

        public Backup(int iTrans) {
            super(stBackup, iTrans);
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncBackup();
        }

        public static SyncTrans read(DataInputStream s , int iTrans) throws IOException {
            return new Backup(iTrans);
        }

        public String toString() {
            return "BackupTrans";
        }
    }

    /**
     * Header-only like Backup; applying it calls syncSweep.
     */
    public static class Sweep extends SyncTrans {

        public Sweep() {
            this(0);
        }

        public Sweep(int iTrans) {
            super(stSweep, iTrans);
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncSweep();
        }

        public static SyncTrans read(DataInputStream s , int iTrans) throws IOException {
            return new Sweep(iTrans);
        }

        public String toString() {
            return "SweepTrans";
        }
    }

    /**
     * Payload is a group name, a member name and a long timestamp, passed to syncMemberTimestamp
     * in that order.
     */
    public static class MemberTimestamp extends SyncTrans {

        private String sGroupName;
        private String sMemberName;
        private long iTimestamp;
        
        public MemberTimestamp(String sGroupName, String sMemberName, long iTimestamp) {
            this(sGroupName, sMemberName, iTimestamp, 0);
        }

        public MemberTimestamp(String sGroupName, String sMemberName, long iTimestamp, int iTrans) {
            super(stMemberTimestamp, iTrans);
            this.sGroupName = sGroupName;
            this.sMemberName = sMemberName;
            this.iTimestamp = iTimestamp;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncMemberTimestamp(sGroupName, sMemberName, iTimestamp);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sGroupName, sMemberName;
            long iTimestamp;
            
            // The timestamp comes after the two strings and is read as an 8-byte big-endian long;
            // a value of 1000 ends the payload with six zero bytes followed by 0x03 and 0xE8.
            sGroupName = s.readUTF();
            sMemberName = s.readUTF();
            iTimestamp = s.readLong();

            return new MemberTimestamp(sGroupName, sMemberName, iTimestamp, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sGroupName);
            s.writeUTF(sMemberName);
            s.writeLong(iTimestamp);
        }

        public String toString() {
            return "MemberTimestampTrans. GroupName=" + sGroupName + " MemberName=" + sMemberName + 
                    " TimeStamp=" + iTimestamp;
        }
    }

    /**
     * Payload is the old status string followed by the new one, passed to syncReplaceDeviceStatus
     * in that order.
     */
    public static class ReplaceDeviceStatus extends SyncTrans {

        private String sOldStatus;
        private String sNewStatus;
        
        public ReplaceDeviceStatus(String sOldStatus, String sNewStatus) {
            this(sOldStatus, sNewStatus, 0);
        }

        public ReplaceDeviceStatus(String sOldStatus, String sNewStatus, int iTrans) {
            super(stReplaceDeviceStatus, iTrans);
            this.sOldStatus = sOldStatus;
            this.sNewStatus = sNewStatus;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncReplaceDeviceStatus(sOldStatus, sNewStatus);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sOldStatus, sNewStatus;
            
            sOldStatus = s.readUTF();
            sNewStatus = s.readUTF();

            return new ReplaceDeviceStatus(sOldStatus, sNewStatus, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sOldStatus);
            s.writeUTF(sNewStatus);
        }

        public String toString() {
            return "ReplaceDeviceStatusTrans. OldStatus=" + sOldStatus + " NewStatus=" + sNewStatus;
        }
    }

    /**
     * Payload is three strings (app name, file name, path) followed by a VSet, all passed to
     * syncApplicationData.
     */
    public static class ApplicationData extends SyncTrans {

        private String sAppName;
        private String sFileName;
        private String sPath;
        private VSet vs;
        
        public ApplicationData(String sAppName, String sFileName, String sPath, VSet vs) {
            this(sAppName, sFileName, sPath, vs, 0);
        }

        public ApplicationData(String sAppName, String sFileName, String sPath, VSet vs, int iTrans) {
            super(stApplicationData, iTrans);
            this.sAppName = sAppName;
            this.sFileName = sFileName;
            this.sPath = sPath;
            this.vs = vs;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncApplicationData(sAppName, sFileName, sPath, vs);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sAppName, sFileName, sPath;
            VSet vs;
            
            sAppName = s.readUTF();
            sFileName = s.readUTF();
            sPath = s.readUTF();
            // VSet is decoded with readVSet and encoded with writeVSet rather than read and write;
            // these two are the pair that must match.
            vs = VSet.readVSet(s);

            return new ApplicationData(sAppName, sFileName, sPath, vs, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sAppName);
            s.writeUTF(sFileName);
            s.writeUTF(sPath);
            // The VSet goes last, after the three strings, mirroring read above; vs must be
            // non-null.
            vs.writeVSet(s);
        }

        public String toString() {
            return "ApplicationDataTrans. AppName=" + sAppName + " FileName=" + sFileName +
                " Path=" + sPath;
        }
    }

    /**
     * Payload is a user name, an Enrollment, a length-prefixed byte array, a replace flag and a
     * last-modified long.
     */
    public static class AddEnrollment extends SyncTrans {
        private String sUserName;
        /**
         * Unlike sUserName, these four fields have package access, so other classes in package
         * server can read them directly.
         */
        Enrollment e;
        byte[] bya;
        boolean bReplace;
        long iLastMod;

        public AddEnrollment(String sUserName,
                            Enrollment e,
                            byte[] bya,
                            boolean bReplace, long iLastMod) {
            this(sUserName, e, bya, bReplace, iLastMod, 0);
        }

        public AddEnrollment(String sUserName,
                            Enrollment e,
                            byte[] bya,
                            boolean bReplace, long iLastMod, int iTrans) {
            super(stAddEnrollment, iTrans);

            this.sUserName = sUserName;
            this.e = e;
            this.bya = bya;
            this.bReplace = bReplace;
            this.iLastMod = iLastMod;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncAddEnrollment(sUserName, e, bya, bReplace, iLastMod);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            Enrollment e;
            int c;
            byte[] bya;
            boolean bReplace;
            long iLastMod;

            sUserName = s.readUTF();
            e = Enrollment.read(s);
            // The byte count is a signed int taken straight from the stream; readBytes rejects
            // negative values before allocating anything.
            c = s.readInt();
            bya = readBytes(s, c);
            // The flag and timestamp follow the raw bytes, so the exact byte count must be
            // consumed first or both are read from the wrong place.
            bReplace = s.readBoolean();
            iLastMod = s.readLong();

            return new AddEnrollment(sUserName, e, bya, bReplace, iLastMod, iTrans);
        }

        /**
         * Reads exactly c bytes from the stream into a new array, or throws; it is the counterpart
         * of the length-and-bytes pair that write emits.
         */
        private static byte[] readBytes(DataInputStream s, int c) throws IOException {
            // write always emits bya.length, which is never negative, so a negative count means
            // the stream does not match this layout.
            if (c < 0) {
                throw new IOException("Invalid enrollment data length: " + c);
            }
            // The buffer is capped at 8192 bytes, so memory grows only as data actually arrives
            // rather than being sized up front by the declared count. For c = 20000 the buffer
            // holds 8192, and full reads leave 11808, then 3616, then 0.
            int iChunk = Math.min(c, 8192);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(iChunk);
            byte[] buf = new byte[iChunk];
            int remaining = c;
            // For c = 0 the loop never runs and an empty array is returned.
            while (remaining > 0) {
                // read may return fewer bytes than requested, so the loop continues until
                // remaining reaches 0. Each pass asks for at most what is still owed, so no byte
                // of the following field is consumed.
                int n = s.read(buf, 0, Math.min(remaining, buf.length));
                // A result of -1 means the stream ended before c bytes arrived; EOFException
                // matches what readInt and readLong throw in the same situation.
                if (n < 0) {
                    throw new EOFException();
                }
                bos.write(buf, 0, n);
                remaining -= n;
            }
            return bos.toByteArray();
        }

        /**
         * Layout: header, user name, Enrollment, 4-byte length, raw bytes, the boolean as one
         * byte, then the long as 8 bytes; read follows the same order. bya must be non-null
         * because its length is written.
         */
        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            e.write(s);
            s.writeInt(bya.length);
            s.write(bya, 0, bya.length);
            s.writeBoolean(bReplace);
            s.writeLong(iLastMod);
        }

        public String toString() {
            // Reads e.sName, so e must be non-null here, as it must be in write.
            return "Add Enrollment for: " + sUserName + " Name=" + e.sName + " Replace=" + bReplace + " LastMod=" + iLastMod;
        }
    }

    /**
     * Payload is a user name, an Enrollment and a last-modified long; unlike AddEnrollment it
     * carries no byte array and no replace flag.
     */
    public static class RemoveEnrollment extends SyncTrans {
        private String sUserName;
        Enrollment e;
        long iLastMod;

        public RemoveEnrollment(String sUserName,
                            Enrollment e,
                            long iLastMod) {
            this(sUserName, e, iLastMod, 0);
        }

        /**
         * The third argument is stored in iLastMod.
         */
        public RemoveEnrollment(String sUserName,
                            Enrollment e,
                            long iLasMod, int iTrans) {
            super(stRemoveEnrollment, iTrans);

            this.sUserName = sUserName;
            this.e = e;
            this.iLastMod = iLasMod;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncRemoveEnrollment(sUserName, e, iLastMod);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sUserName;
            Enrollment e;
            long iLastMod;

            sUserName = s.readUTF();
            e = Enrollment.read(s);
            iLastMod = s.readLong();

            return new RemoveEnrollment(sUserName, e, iLastMod, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sUserName);
            e.write(s);
            s.writeLong(iLastMod);
        }

        public String toString() {
            return "Remove Enrollment for: " + sUserName + " Name=" + e.sName + " LastMod=" + iLastMod;
        }
    }
    
    /**
     * Same layout as Remove, a single name, but with its own type code and applied through
     * syncDeferredRemove.
     */
    public static class DeferredRemove extends SyncTrans {
        private String sName;

        public DeferredRemove(String sName) {
            this(sName, 0);
        }

        public DeferredRemove(String sName, int iTrans) {
            super(stDeferredRemove, iTrans);

            this.sName = sName;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncDeferredRemove(sName);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sName;

            sName = s.readUTF();

            return new DeferredRemove(sName, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sName);
        }

        public String toString() {
            return "DeferredRemove " + sName;
        }
    }

    /**
     * Payload is a name followed by a RecentCallSet, passed to syncRecentCalls.
     */
    public static class RecentCalls extends SyncTrans {

        private String sName;
        private RecentCallSet rcs;

        public RecentCalls(String sName, RecentCallSet rcs) {
            this(sName, rcs, 0);
        }

        public RecentCalls(String sName, RecentCallSet rcs, int iTrans) {
            super(stRecentCalls, iTrans);
            this.sName = sName;
            this.rcs = rcs;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncRecentCalls(sName, rcs);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sName;
            RecentCallSet rcs;

            sName = s.readUTF();
            rcs = RecentCallSet.read(s);

            return new RecentCalls(sName, rcs, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sName);
            rcs.write(s);
        }

        public String toString() {
            return "RecentCalls " + sName;
        }
    }
    
    
    /**
     * Payload is a department name and a DeptCallInfo, passed to syncAddCallInfo; toString shows
     * both the outer name and the department name held inside dci.
     */
    public static class AddCallInfo extends SyncTrans {

        private String sDeptName;
        private DeptCallInfo dci;
        
        public AddCallInfo(String sDeptName, DeptCallInfo dci) {
            this(sDeptName, dci, 0);
        }

        public AddCallInfo(String sDeptName, DeptCallInfo dci, int iTrans) {
            super(stAddCallInfo, iTrans);
            this.sDeptName = sDeptName;
            this.dci = dci;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncAddCallInfo(sDeptName, dci);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sDeptName;
            DeptCallInfo dci;
            
            sDeptName = s.readUTF();
            dci = DeptCallInfo.read(s);

            return new AddCallInfo(sDeptName, dci, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sDeptName);
            dci.write(s);
        }

        public String toString() {
            return "AddCallInfo for dept " + sDeptName + " to dept " + dci.sDeptName;
        }
    }

    
    /**
     * Same layout as AddCallInfo, a department name then a DeptCallInfo, applied through
     * syncUpdateCallInfo.
     */
    public static class UpdateCallInfo extends SyncTrans {

        private String sDeptName;
        private DeptCallInfo dci;
        
        public UpdateCallInfo(String sDeptName, DeptCallInfo dci) {
            this(sDeptName, dci, 0);
        }

        public UpdateCallInfo(String sDeptName, DeptCallInfo dci, int iTrans) {
            super(stUpdateCallInfo, iTrans);
            this.sDeptName = sDeptName;
            this.dci = dci;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncUpdateCallInfo(sDeptName, dci);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sDeptName;
            DeptCallInfo dci;
            
            sDeptName = s.readUTF();
            dci = DeptCallInfo.read(s);

            return new UpdateCallInfo(sDeptName, dci, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sDeptName);
            dci.write(s);
        }

        public String toString() {
            return "UpdateCallInfo for dept " + sDeptName + " to dept " + dci.sDeptName;
        }
    }

    
    /**
     * Same layout as AddCallInfo; a full DeptCallInfo is sent and decoded even for a removal, then
     * passed to syncRemoveCallInfo.
     */
    public static class RemoveCallInfo extends SyncTrans {

        private String sDeptName;
        private DeptCallInfo dci;
        
        public RemoveCallInfo(String sDeptName, DeptCallInfo dci) {
            this(sDeptName, dci, 0);
        }

        public RemoveCallInfo(String sDeptName, DeptCallInfo dci, int iTrans) {
            super(stRemoveCallInfo, iTrans);
            this.sDeptName = sDeptName;
            this.dci = dci;
        }

        public void applyTrans(SyncMan syncman) throws DLException {
            syncman.syncRemoveCallInfo(sDeptName, dci);
        }

        public static SyncTrans read(DataInputStream s, int iTrans) throws IOException {
            String sDeptName;
            DeptCallInfo dci;
            
            sDeptName = s.readUTF();
            dci = DeptCallInfo.read(s);

            return new RemoveCallInfo(sDeptName, dci, iTrans);
        }

        public void write(DataOutputStream s) throws IOException {
            super.write(s);
            s.writeUTF(sDeptName);
            dci.write(s);
        }

        public String toString() {
            return "RemoveCallInfo for dept " + sDeptName + " to dept " + dci.sDeptName;
        }
    }
}
