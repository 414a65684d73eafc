package proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class MemberResult {

  public static Descriptors.FileDescriptor getFileDescriptor() {
    return fileDescriptor;
  }

  private static final Descriptors.Descriptor memberDescriptor;
  private static com.google.protobuf.GeneratedMessage.FieldAccessorTable memberFieldAccessorTable;
  static Descriptors.FileDescriptor fileDescriptor;

  static {
    String[] descriptorData = { "\n\u0012MemberResult.proto\"\u00bd\u0001\n\u0006Member\u0012\u000f\n\u0007res"
        + "code\u0018\u0001 \u0002(\u0005\u0012\u000b\n\u0003qid\u0018\u0002 \u0001(\t\u0012\t\n\u0001q\u0018\u0003 "
        + "\u0001(\t\u0012\t\n\u0001t\u0018\u0004 \u0001(\t\u0012\u000b\n\u0003sex\u0018\u0005 \u0001(\u0005"
        + "\u0012\u000b\n\u0003exp\u0018\u0006 \u0001(\u0005\u0012\u0013\n\u000bheadImgPath\u0018\u0007 \u0001"
        + "(\t\u0012\u0010\n\bnickName\u0018\b \u0001(\t\u0012\u0016\n\u000elastModifyTime\u0018\t "
        + "\u0001(\u0005\u0012\u0010\n\btaskInfo\u0018\n \u0001(\t\u0012\u0014\n\ferrorMessage\u0018\u000b "
        + "\u0001(\tB\u0015\n\u0005protoB\fMemberResult" };
    DescriptorAssigner descriptorAssigner = new DescriptorAssigner();
    com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] { }, descriptorAssigner);
    memberDescriptor = getFileDescriptor().getMessageTypes().get(0);
    memberFieldAccessorTable = new com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        memberDescriptor, new String[] { "Rescode", "Qid", "Q", "T", "Sex", "Exp", "HeadImgPath",
            "NickName", "LastModifyTime", "TaskInfo", "ErrorMessage", });
  }

  public interface MemberOrBuilder extends com.google.protobuf.MessageOrBuilder {
  }

  public static final class Member extends GeneratedMessage implements MemberOrBuilder {

    // Use Member.newBuilder() to construct.
    private Member(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }

    private Member(boolean noInit) {
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    private static final Member defaultInstance;

    public static Member getDefaultInstance() {
      return defaultInstance;
    }

    @Override
    public Member getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;

    @Override
    public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    private Member(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 8: {
            bitField0_ |= 0x00000001;
            rescode_ = input.readInt32();
            break;
          }
          case 18: {
            bitField0_ |= 0x00000002;
            qid_ = input.readBytes();
            break;
          }
          case 26: {
            bitField0_ |= 0x00000004;
            q_ = input.readBytes();
            break;
          }
          case 34: {
            bitField0_ |= 0x00000008;
            t_ = input.readBytes();
            break;
          }
          case 40: {
            bitField0_ |= 0x00000010;
            sex_ = input.readInt32();
            break;
          }
          case 48: {
            bitField0_ |= 0x00000020;
            exp_ = input.readInt32();
            break;
          }
          case 58: {
            bitField0_ |= 0x00000040;
            headImgPath_ = input.readBytes();
            break;
          }
          case 66: {
            bitField0_ |= 0x00000080;
            nickName_ = input.readBytes();
            break;
          }
          case 72: {
            bitField0_ |= 0x00000100;
            lastModifyTime_ = input.readInt32();
            break;
          }
          case 82: {
            bitField0_ |= 0x00000200;
            taskInfo_ = input.readBytes();
            break;
          }
          case 90: {
            bitField0_ |= 0x00000400;
            errorMessage_ = input.readBytes();
            break;
          }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return MemberResult.memberDescriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return MemberResult.memberFieldAccessorTable.ensureFieldAccessorsInitialized(Member.class,
          Member.MemberBuilder.class);
    }

    private int bitField0_;
    public static final int RESCODE_FIELD_NUMBER = 1;
    private int rescode_;

    public boolean hasRescode() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }

    public int getRescode() {
      return rescode_;
    }

    public static final int QID_FIELD_NUMBER = 2;
    private Object qid_;

    public boolean hasQid() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }

    public String getQid() {
      final Object ref = qid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final ByteString bs = (ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          qid_ = s;
        }
        return s;
      }
    }

    public ByteString getQidBytes() {
      final Object ref = qid_;
      if (ref instanceof String) {
        final ByteString b = ByteString.copyFromUtf8((String) ref);
        qid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int Q_FIELD_NUMBER = 3;
    private Object q_;

    public boolean hasQ() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }

    public String getQ() {
      final Object ref = q_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final ByteString bs = (ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          q_ = s;
        }
        return s;
      }
    }

    public ByteString getQBytes() {
      final Object ref = q_;
      if (ref instanceof String) {
        final ByteString b = ByteString.copyFromUtf8((String) ref);
        q_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int T_FIELD_NUMBER = 4;
    private Object t_;

    public boolean hasT() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }

    public String getT() {
      final Object ref = t_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final ByteString bs = (ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          t_ = s;
        }
        return s;
      }
    }

    public ByteString getTBytes() {
      final Object ref = t_;
      if (ref instanceof String) {
        final ByteString b = ByteString.copyFromUtf8((String) ref);
        t_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int SEX_FIELD_NUMBER = 5;
    private int sex_;

    public boolean hasSex() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }

    public int getSex() {
      return sex_;
    }

    public static final int EXP_FIELD_NUMBER = 6;
    private int exp_;

    public boolean hasExp() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }

    public int getExp() {
      return exp_;
    }

    public static final int HEADIMGPATH_FIELD_NUMBER = 7;
    private Object headImgPath_;

    public boolean hasHeadImgPath() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }

    public String getHeadImgPath() {
      final Object ref = headImgPath_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final ByteString bs = (ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          headImgPath_ = s;
        }
        return s;
      }
    }

    public ByteString getHeadImgPathBytes() {
      final Object ref = headImgPath_;
      if (ref instanceof String) {
        final ByteString b = ByteString.copyFromUtf8((String) ref);
        headImgPath_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int NICKNAME_FIELD_NUMBER = 8;
    private Object nickName_;

    public boolean hasNickName() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }

    public String getNickName() {
      final Object ref = nickName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final ByteString bs = (ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          nickName_ = s;
        }
        return s;
      }
    }

    public ByteString getNickNameBytes() {
      final Object ref = nickName_;
      if (ref instanceof String) {
        final ByteString b = ByteString.copyFromUtf8((String) ref);
        nickName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int LASTMODIFYTIME_FIELD_NUMBER = 9;
    private int lastModifyTime_;

    public boolean hasLastModifyTime() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }

    public int getLastModifyTime() {
      return lastModifyTime_;
    }

    public static final int TASKINFO_FIELD_NUMBER = 10;
    private Object taskInfo_;

    public boolean hasTaskInfo() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }

    public String getTaskInfo() {
      final Object ref = taskInfo_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final ByteString bs = (ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          taskInfo_ = s;
        }
        return s;
      }
    }

    public ByteString getTaskInfoBytes() {
      final Object ref = taskInfo_;
      if (ref instanceof String) {
        final ByteString b = ByteString.copyFromUtf8((String) ref);
        taskInfo_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int ERRORMESSAGE_FIELD_NUMBER = 11;
    private Object errorMessage_;

    public boolean hasErrorMessage() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }

    public String getErrorMessage() {
      final Object ref = errorMessage_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final ByteString bs = (ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          errorMessage_ = s;
        }
        return s;
      }
    }

    public ByteString getErrorMessageBytes() {
      final Object ref = errorMessage_;
      if (ref instanceof String) {
        final ByteString b = ByteString.copyFromUtf8((String) ref);
        errorMessage_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    private void initFields() {
      rescode_ = 0;
      qid_ = "";
      q_ = "";
      t_ = "";
      sex_ = 0;
      exp_ = 0;
      headImgPath_ = "";
      nickName_ = "";
      lastModifyTime_ = 0;
      taskInfo_ = "";
      errorMessage_ = "";
    }

    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
      final byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) {
        return isInitialized == 1;
      }

      if (!hasRescode()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    private int memoizedSerializedSize = -1;

    @Override
    public void writeTo(CodedOutputStream output) throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, rescode_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getQidBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getQBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getTBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt32(5, sex_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeInt32(6, exp_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getHeadImgPathBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, getNickNameBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeInt32(9, lastModifyTime_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(10, getTaskInfoBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeBytes(11, getErrorMessageBytes());
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream.computeInt32Size(1, rescode_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeBytesSize(2, getQidBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream.computeBytesSize(3, getQBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream.computeBytesSize(4, getTBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream.computeInt32Size(5, sex_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream.computeInt32Size(6, exp_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream.computeBytesSize(7, getHeadImgPathBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream.computeBytesSize(8, getNickNameBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream.computeInt32Size(9, lastModifyTime_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += CodedOutputStream.computeBytesSize(10, getTaskInfoBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += CodedOutputStream.computeBytesSize(11, getErrorMessageBytes());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;

    @Override
    protected Object writeReplace() throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Member parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Member parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Member parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Member parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Member parseFrom(java.io.InputStream input) throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Member parseFrom(java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Member parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }

    public static Member parseDelimitedFrom(java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }

    public static Member parseFrom(CodedInputStream input) throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Member parseFrom(CodedInputStream input,
        ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Member.MemberBuilder newBuilder() {
      return MemberBuilder.create();
    }

    @Override
    public Member.MemberBuilder newBuilderForType() {
      return newBuilder();
    }

    public static Member.MemberBuilder newBuilder(Member prototype) {
      return newBuilder().mergeMember(prototype);
    }

    @Override
    public Member.MemberBuilder toBuilder() {
      return newBuilder(this);
    }

    @Override
    protected MemberBuilder newBuilderForType(BuilderParent parent) {
      return new MemberBuilder(parent);
    }

    public static final class MemberBuilder
        extends
        com.google.protobuf.GeneratedMessage.Builder<Member.MemberBuilder>
        implements
        MemberResult.MemberOrBuilder {
      @Override
      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return MemberResult.memberFieldAccessorTable.ensureFieldAccessorsInitialized(
            Member.class, Member.MemberBuilder.class);
      }

      // Construct using MemberResult.Member.newBuilder()
      private MemberBuilder() {
        maybeForceBuilderInitialization();
      }

      private MemberBuilder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (Member.alwaysUseFieldBuilders) {
        }
      }

      private static MemberBuilder create() {
        return new MemberBuilder();
      }

      @Override
      public Member.MemberBuilder clear() {
        super.clear();
        rescode_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        qid_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        q_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        t_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        sex_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        exp_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        headImgPath_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        nickName_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        lastModifyTime_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        taskInfo_ = "";
        bitField0_ = (bitField0_ & ~0x00000200);
        errorMessage_ = "";
        bitField0_ = (bitField0_ & ~0x00000400);
        return this;
      }

      @Override
      public Member.MemberBuilder clone() {
        return create().mergeMember(buildPartial());
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
        return MemberResult.memberDescriptor;
      }

      @Override
      public Member getDefaultInstanceForType() {
        return Member.getDefaultInstance();
      }

      @Override
      public Member build() {
        final Member result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public Member buildPartial() {
        Member result = new Member(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.rescode_ = rescode_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.qid_ = qid_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.q_ = q_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.t_ = t_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.sex_ = sex_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.exp_ = exp_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.headImgPath_ = headImgPath_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.nickName_ = nickName_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.lastModifyTime_ = lastModifyTime_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.taskInfo_ = taskInfo_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.errorMessage_ = errorMessage_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      @Override
      public Member.MemberBuilder mergeFrom(Message other) {
        if (other instanceof Member) {
          return mergeMember((Member) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Member.MemberBuilder mergeMember(Member other) {
        if (other == Member.getDefaultInstance()) {
          return this;
        }
        if (other.hasRescode()) {
          setRescode(other.getRescode());
        }
        if (other.hasQid()) {
          bitField0_ |= 0x00000002;
          qid_ = other.qid_;
          onChanged();
        }
        if (other.hasQ()) {
          bitField0_ |= 0x00000004;
          q_ = other.q_;
          onChanged();
        }
        if (other.hasT()) {
          bitField0_ |= 0x00000008;
          t_ = other.t_;
          onChanged();
        }
        if (other.hasSex()) {
          setSex(other.getSex());
        }
        if (other.hasExp()) {
          setExp(other.getExp());
        }
        if (other.hasHeadImgPath()) {
          bitField0_ |= 0x00000040;
          headImgPath_ = other.headImgPath_;
          onChanged();
        }
        if (other.hasNickName()) {
          bitField0_ |= 0x00000080;
          nickName_ = other.nickName_;
          onChanged();
        }
        if (other.hasLastModifyTime()) {
          setLastModifyTime(other.getLastModifyTime());
        }
        if (other.hasTaskInfo()) {
          bitField0_ |= 0x00000200;
          taskInfo_ = other.taskInfo_;
          onChanged();
        }
        if (other.hasErrorMessage()) {
          bitField0_ |= 0x00000400;
          errorMessage_ = other.errorMessage_;
          onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      @Override
      public final boolean isInitialized() {
        if (!hasRescode()) {
          return false;
        }
        return true;
      }

      @Override
      public Member.MemberBuilder mergeFrom(CodedInputStream input,
          ExtensionRegistryLite extensionRegistry) throws IOException {
        Member parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Member) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeMember(parsedMessage);
          }
        }
        return this;
      }

      private int bitField0_;

      private int rescode_;

      public boolean hasRescode() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }

      public int getRescode() {
        return rescode_;
      }

      public Member.MemberBuilder setRescode(int value) {
        bitField0_ |= 0x00000001;
        rescode_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearRescode() {
        bitField0_ = (bitField0_ & ~0x00000001);
        rescode_ = 0;
        onChanged();
        return this;
      }

      private Object qid_ = "";

      public boolean hasQid() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }

      public String getQid() {
        return qid_ instanceof String ? (String) qid_ : ((ByteString) qid_).toStringUtf8();
      }

      public ByteString getQidBytes() {
        return qid_ instanceof String ? ByteString.copyFromUtf8((String) qid_) : (ByteString) qid_;
      }

      public Member.MemberBuilder setQid(String value) {
        bitField0_ |= 0x00000002;
        qid_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder setQidBytes(ByteString value) {
        bitField0_ |= 0x00000002;
        qid_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearQid() {
        bitField0_ = (bitField0_ & ~0x00000002);
        qid_ = "";
        onChanged();
        return this;
      }

      private Object q_ = "";

      public boolean hasQ() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }

      public String getQ() {
        return q_ instanceof String ? (String) q_ : ((ByteString) q_).toStringUtf8();
      }

      public ByteString getQBytes() {
        return q_ instanceof String ? ByteString.copyFromUtf8((String) q_) : (ByteString) q_;
      }

      public Member.MemberBuilder setQ(String value) {
        bitField0_ |= 0x00000004;
        q_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder setQBytes(ByteString value) {
        bitField0_ |= 0x00000004;
        q_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearQ() {
        bitField0_ = (bitField0_ & ~0x00000004);
        q_ = "";
        onChanged();
        return this;
      }

      private Object t_ = "";

      public boolean hasT() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }

      public String getT() {
        return t_ instanceof String ? (String) t_ : ((ByteString) t_).toStringUtf8();
      }

      public ByteString getTBytes() {
        return t_ instanceof String ? ByteString.copyFromUtf8((String) t_) : (ByteString) t_;
      }

      public Member.MemberBuilder setT(String value) {
        bitField0_ |= 0x00000008;
        t_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder setTBytes(ByteString value) {
        bitField0_ |= 0x00000008;
        t_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearT() {
        bitField0_ = (bitField0_ & ~0x00000008);
        t_ = "";
        onChanged();
        return this;
      }

      private int sex_;

      public boolean hasSex() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }

      public int getSex() {
        return sex_;
      }

      public Member.MemberBuilder setSex(int value) {
        bitField0_ |= 0x00000010;
        sex_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearSex() {
        bitField0_ = (bitField0_ & ~0x00000010);
        sex_ = 0;
        onChanged();
        return this;
      }

      private int exp_;

      public boolean hasExp() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }

      public int getExp() {
        return exp_;
      }

      public Member.MemberBuilder setExp(int value) {
        bitField0_ |= 0x00000020;
        exp_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearExp() {
        bitField0_ = (bitField0_ & ~0x00000020);
        exp_ = 0;
        onChanged();
        return this;
      }

      private Object headImgPath_ = "";

      public boolean hasHeadImgPath() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }

      public String getHeadImgPath() {
        return headImgPath_ instanceof String ? (String) headImgPath_ : ((ByteString) headImgPath_).toStringUtf8();
      }

      public ByteString getHeadImgPathBytes() {
        return headImgPath_ instanceof String ? ByteString.copyFromUtf8((String) headImgPath_) : (ByteString) headImgPath_;
      }

      public Member.MemberBuilder setHeadImgPath(String value) {
        bitField0_ |= 0x00000040;
        headImgPath_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder setHeadImgPathBytes(ByteString value) {
        bitField0_ |= 0x00000040;
        headImgPath_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearHeadImgPath() {
        bitField0_ = (bitField0_ & ~0x00000040);
        headImgPath_ = "";
        onChanged();
        return this;
      }

      private Object nickName_ = "";

      public boolean hasNickName() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }

      public String getNickName() {
        return nickName_ instanceof String ? (String) nickName_ : ((ByteString) nickName_).toStringUtf8();
      }

      public ByteString getNickNameBytes() {
        return nickName_ instanceof String ? ByteString.copyFromUtf8((String) nickName_) : (ByteString) nickName_;
      }

      public Member.MemberBuilder setNickName(String value) {
        bitField0_ |= 0x00000080;
        nickName_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder setNickNameBytes(ByteString value) {
        bitField0_ |= 0x00000080;
        nickName_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearNickName() {
        bitField0_ = (bitField0_ & ~0x00000080);
        nickName_ = "";
        onChanged();
        return this;
      }

      private int lastModifyTime_;

      public boolean hasLastModifyTime() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }

      public int getLastModifyTime() {
        return lastModifyTime_;
      }

      public Member.MemberBuilder setLastModifyTime(int value) {
        bitField0_ |= 0x00000100;
        lastModifyTime_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearLastModifyTime() {
        bitField0_ = (bitField0_ & ~0x00000100);
        lastModifyTime_ = 0;
        onChanged();
        return this;
      }

      private Object taskInfo_ = "";

      public boolean hasTaskInfo() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }

      public String getTaskInfo() {
        return taskInfo_ instanceof String ? (String) taskInfo_ : ((ByteString) taskInfo_).toStringUtf8();
      }

      public ByteString getTaskInfoBytes() {
        return taskInfo_ instanceof String ? ByteString.copyFromUtf8((String) taskInfo_) : (ByteString) taskInfo_;
      }

      public Member.MemberBuilder setTaskInfo(String value) {
        bitField0_ |= 0x00000200;
        taskInfo_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder setTaskInfoBytes(ByteString value) {
        bitField0_ |= 0x00000200;
        taskInfo_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearTaskInfo() {
        bitField0_ = (bitField0_ & ~0x00000200);
        taskInfo_ = "";
        onChanged();
        return this;
      }

      private Object errorMessage_ = "";

      public boolean hasErrorMessage() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }

      public String getErrorMessage() {
        return errorMessage_ instanceof String ? (String) errorMessage_ : ((ByteString) errorMessage_).toStringUtf8();
      }

      public ByteString getErrorMessageBytes() {
        return errorMessage_ instanceof String ? ByteString.copyFromUtf8((String) errorMessage_) : (ByteString) errorMessage_;
      }

      public Member.MemberBuilder setErrorMessage(String value) {
        bitField0_ |= 0x00000400;
        errorMessage_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder setErrorMessageBytes(ByteString value) {
        bitField0_ |= 0x00000400;
        errorMessage_ = value;
        onChanged();
        return this;
      }

      public Member.MemberBuilder clearErrorMessage() {
        bitField0_ = (bitField0_ & ~0x00000400);
        errorMessage_ = "";
        onChanged();
        return this;
      }
    }

    public static com.google.protobuf.Parser<Member>
        PARSER = new com.google.protobuf.AbstractParser<Member>() {
      @Override
      public Member parsePartialFrom(CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new Member(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<Member> getParserForType() {
      return PARSER;
    }

    static {
      defaultInstance = new Member(true);
      defaultInstance.initFields();
    }
  }

  // Stores the file descriptor once it has been built from the embedded data
  private static final class DescriptorAssigner
      implements Descriptors.FileDescriptor.InternalDescriptorAssigner {
    public com.google.protobuf.ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
      MemberResult.fileDescriptor = root;
      return null;
    }
  }
}
