package proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TopListMessage {
    static Descriptors.FileDescriptor fileDescriptor;

    private static final Descriptors.Descriptor topListCategoryDescriptor;
    private static GeneratedMessage.FieldAccessorTable topListCategoryFieldAccessorTable;
    private static final Descriptors.Descriptor topListDescriptor;
    private static GeneratedMessage.FieldAccessorTable topListFieldAccessorTable;
    private static final Descriptors.Descriptor bookInfoDescriptor;
    private static GeneratedMessage.FieldAccessorTable bookInfoFieldAccessorTable;

    static {
        String[] descriptorData = {"\n\u0014TopListMessage.proto\"K\n\u000fTopListCategory\u0012\u000f\n\u0007rescode\u0018\u0001 \u0002(\u0005\u0012\u000b\n\u0003msg\u0018\u0002 \u0001(\t\u0012\u001a\n\btoplists\u0018\u0003 \u0003(\u000b2\b.TopList\"W\n\u0007TopList\u0012\u0010\n\blistname\u0018\u0001 \u0002(\t\u0012\u000e\n\u0006listid\u0018\u0002 \u0001(\t\u0012\u0010\n\blisttype\u0018\u0003 \u0001(\t\u0012\u0018\n\u0005books\u0018\u0004 \u0003(\u000b2\t.BookInfo\"\u0080\u0001\n\bBookInfo\u0012\f\n\u0004name\u0018\u0001 \u0002(\t\u0012\u000e\n\u0006author\u0018\u0002 \u0001(\t\u0012\u0010\n\bclassify\u0018\u0003 \u0001(\t\u0012\f\n\u0004desc\u0018\u0004 \u0001(\t\u0012\u000b\n\u0003nch\u0018\u0005 \u0001(\t\u0012\u000e\n\u0006status\u0018\u0006 \u0001(\t\u0012\r\n\u0005cover\u0018\u0007 \u0001(\t\u0012\n\n\u0002id\u0018\b \u0001(\tB\u0017\n\u0005protoB\u000eTopListMessage"};
        // Stores the file descriptor once it has been built from the embedded data
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                TopListMessage.fileDescriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        topListCategoryDescriptor = (Descriptors.Descriptor) getDescriptor2().getMessageTypes().get(0);
        topListCategoryFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(topListCategoryDescriptor, new String[]{"Rescode", "Msg", "Toplists"});
        topListDescriptor = (Descriptors.Descriptor) getDescriptor2().getMessageTypes().get(1);
        topListFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(topListDescriptor, new String[]{"Listname", "Listid", "Listtype", "Books"});
        bookInfoDescriptor = (Descriptors.Descriptor) getDescriptor2().getMessageTypes().get(2);
        bookInfoFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(bookInfoDescriptor, new String[]{"Name", "Author", "Classify", "Desc", "Nch", "Status", "Cover", "Id"});
    }

    public static Descriptors.FileDescriptor getDescriptor2() {
        return fileDescriptor;
    }

    public static final class TopListCategory extends GeneratedMessage implements TopListCategoryOrBuilder {
        public static final int MSG_FIELD_NUMBER = 2;
        public static Parser<TopListCategory> PARSER = new AbstractParser<TopListCategory>() {
            public TopListCategory parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TopListCategory(input, extensionRegistry);
            }
        };
        public static final int RESCODE_FIELD_NUMBER = 1;
        public static final int TOPLISTS_FIELD_NUMBER = 3;
        private static final TopListCategory defaultInstance = new TopListCategory(true);
        private static final long serialVersionUID = 0;
        private int bitField0_;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        private Object msg_;
        private int rescode_;
        private List<TopList> toplists_;
        private final UnknownFieldSet unknownFields;

        private TopListCategory(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = builder.getUnknownFields();
        }

        private TopListCategory(boolean noInit) {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static TopListCategory getDefaultInstance() {
            return defaultInstance;
        }

        public TopListCategory getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private TopListCategory(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            initFields();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields2 = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (true) {
                if (!done) {
                    int tag = -1;
                    try {
                        try {
                            int tag2 = input.readTag();
                            tag = tag2;
                            switch (tag2) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    this.bitField0_ |= 1;
                                    this.rescode_ = input.readInt32();
                                    break;
                                case 18:
                                    ByteString bs = input.readBytes();
                                    this.bitField0_ |= 2;
                                    this.msg_ = bs;
                                    break;
                                case 26:
                                    if ((mutable_bitField0_ & 4) != 4) {
                                        this.toplists_ = new ArrayList();
                                        mutable_bitField0_ |= 4;
                                    }
                                    this.toplists_.add(input.readMessage(TopList.PARSER, extensionRegistry));
                                    break;
                                default:
                                    if (parseUnknownField(input, unknownFields2, extensionRegistry, tag)) {
                                        break;
                                    } else {
                                        done = true;
                                        break;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e2) {
                            throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                        }
                    } catch (Throwable th) {
                        if ((mutable_bitField0_ & 4) == 4) {
                            this.toplists_ = Collections.unmodifiableList(this.toplists_);
                        }
                        this.unknownFields = unknownFields2.build();
                        makeExtensionsImmutable();
                        throw th;
                    }
                } else {
                    if ((mutable_bitField0_ & 4) == 4) {
                        this.toplists_ = Collections.unmodifiableList(this.toplists_);
                    }
                    this.unknownFields = unknownFields2.build();
                    makeExtensionsImmutable();
                    return;
                }
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return TopListMessage.topListCategoryDescriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return TopListMessage.topListCategoryFieldAccessorTable.ensureFieldAccessorsInitialized(TopListCategory.class, Builder.class);
        }

        public Parser<TopListCategory> getParserForType() {
            return PARSER;
        }

        public boolean hasRescode() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getRescode() {
            return this.rescode_;
        }

        public boolean hasMsg() {
            return (this.bitField0_ & 2) == 2;
        }

        public String getMsg() {
            Object ref = this.msg_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.msg_ = s;
            }
            return s;
        }

        public ByteString getMsgBytes() {
            Object ref = this.msg_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.msg_ = b;
            return b;
        }

        public List<TopList> getToplistsList() {
            return this.toplists_;
        }

        public List<? extends TopListOrBuilder> getToplistsOrBuilderList() {
            return this.toplists_;
        }

        public int getToplistsCount() {
            return this.toplists_.size();
        }

        public TopList getToplists(int index) {
            return this.toplists_.get(index);
        }

        public TopListOrBuilder getToplistsOrBuilder(int index) {
            return this.toplists_.get(index);
        }

        private void initFields() {
            this.rescode_ = 0;
            this.msg_ = "";
            this.toplists_ = Collections.emptyList();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!hasRescode()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            for (int i = 0; i < getToplistsCount(); i++) {
                if (!getToplists(i).isInitialized()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                }
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt32(1, this.rescode_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, getMsgBytes());
            }
            for (int i = 0; i < this.toplists_.size(); i++) {
                output.writeMessage(3, this.toplists_.get(i));
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if ((this.bitField0_ & 1) == 1) {
                size2 = 0 + CodedOutputStream.computeInt32Size(1, this.rescode_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size2 += CodedOutputStream.computeBytesSize(2, getMsgBytes());
            }
            for (int i = 0; i < this.toplists_.size(); i++) {
                size2 += CodedOutputStream.computeMessageSize(3, this.toplists_.get(i));
            }
            int size3 = size2 + getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size3;
            return size3;
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static TopListCategory parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TopListCategory parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TopListCategory parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TopListCategory parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TopListCategory parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static TopListCategory parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static TopListCategory parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static TopListCategory parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static TopListCategory parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static TopListCategory parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(TopListCategory prototype) {
            return newBuilder().mergeTopListCategory(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Builder(parent);
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements TopListCategoryOrBuilder {
            private int bitField0_;
            private int rescode_;
            private RepeatedFieldBuilder<TopList, TopList.Builder, TopListOrBuilder> toplistsBuilder_;
            private Object msg_ = "";
            private List<TopList> toplists_ = Collections.emptyList();

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return TopListMessage.topListCategoryFieldAccessorTable.ensureFieldAccessorsInitialized(TopListCategory.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (TopListCategory.alwaysUseFieldBuilders) {
                    getToplistsFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                this.rescode_ = 0;
                this.bitField0_ &= -2;
                this.msg_ = "";
                this.bitField0_ &= -3;
                if (this.toplistsBuilder_ == null) {
                    this.toplists_ = Collections.emptyList();
                    this.bitField0_ &= -5;
                } else {
                    this.toplistsBuilder_.clear();
                }
                return this;
            }

            public Builder clone() {
                return create().mergeTopListCategory(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return TopListMessage.topListCategoryDescriptor;
            }

            public TopListCategory getDefaultInstanceForType() {
                return TopListCategory.getDefaultInstance();
            }

            public TopListCategory build() {
                TopListCategory result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public TopListCategory buildPartial() {
                TopListCategory result = new TopListCategory((GeneratedMessage.Builder<?>) this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.rescode_ = this.rescode_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.msg_ = this.msg_;
                if (this.toplistsBuilder_ == null) {
                    if ((this.bitField0_ & 4) == 4) {
                        this.toplists_ = Collections.unmodifiableList(this.toplists_);
                        this.bitField0_ &= -5;
                    }
                    result.toplists_ = this.toplists_;
                } else {
                    result.toplists_ = this.toplistsBuilder_.build();
                }
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof TopListCategory) {
                    return mergeTopListCategory((TopListCategory) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeTopListCategory(TopListCategory other) {
                if (other != TopListCategory.getDefaultInstance()) {
                    if (other.hasRescode()) {
                        setRescode(other.getRescode());
                    }
                    if (other.hasMsg()) {
                        this.bitField0_ |= 2;
                        this.msg_ = other.msg_;
                        onChanged();
                    }
                    if (this.toplistsBuilder_ == null) {
                        if (!other.toplists_.isEmpty()) {
                            if (this.toplists_.isEmpty()) {
                                this.toplists_ = other.toplists_;
                                this.bitField0_ &= -5;
                            } else {
                                ensureToplistsIsMutable();
                                this.toplists_.addAll(other.toplists_);
                            }
                            onChanged();
                        }
                    } else if (!other.toplists_.isEmpty()) {
                        if (this.toplistsBuilder_.isEmpty()) {
                            this.toplistsBuilder_.dispose();
                            this.toplistsBuilder_ = null;
                            this.toplists_ = other.toplists_;
                            this.bitField0_ &= -5;
                            this.toplistsBuilder_ = TopListCategory.alwaysUseFieldBuilders ? getToplistsFieldBuilder() : null;
                        } else {
                            this.toplistsBuilder_.addAllMessages(other.toplists_);
                        }
                    }
                    mergeUnknownFields(other.getUnknownFields());
                    return this;
                }
                return this;
            }

            public final boolean isInitialized() {
                if (!hasRescode()) {
                    return false;
                }
                for (int i = 0; i < getToplistsCount(); i++) {
                    if (!getToplists(i).isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TopListCategory parsedMessage = null;
                TopListCategory result;
                try {
                    try {
                        result = TopListCategory.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (TopListCategory) e.getUnfinishedMessage();
                        throw e;
                    }
                } catch (Throwable e) {
                    if (parsedMessage != null) {
                        mergeTopListCategory(parsedMessage);
                    }
                    throw e;
                }
                if (result != null) {
                    mergeTopListCategory(result);
                }
                return this;
            }

            public boolean hasRescode() {
                return (this.bitField0_ & 1) == 1;
            }

            public Builder setRescode(int value) {
                this.bitField0_ |= 1;
                this.rescode_ = value;
                onChanged();
                return this;
            }

            private void ensureToplistsIsMutable() {
                if ((this.bitField0_ & 4) != 4) {
                    this.toplists_ = new ArrayList(this.toplists_);
                    this.bitField0_ |= 4;
                }
            }

            public int getToplistsCount() {
                return this.toplistsBuilder_ == null ? this.toplists_.size() : this.toplistsBuilder_.getCount();
            }

            public TopList getToplists(int index) {
                return this.toplistsBuilder_ == null ? this.toplists_.get(index) : this.toplistsBuilder_.getMessage(index);
            }

            private RepeatedFieldBuilder<TopList, TopList.Builder, TopListOrBuilder> getToplistsFieldBuilder() {
                if (this.toplistsBuilder_ == null) {
                    this.toplistsBuilder_ = new RepeatedFieldBuilder<>(this.toplists_, (this.bitField0_ & 4) == 4, getParentForChildren(), isClean());
                    this.toplists_ = null;
                }
                return this.toplistsBuilder_;
            }
        }

        static {
            defaultInstance.initFields();
        }
    }

    public interface TopListOrBuilder extends MessageOrBuilder {
    }

    public interface TopListCategoryOrBuilder extends MessageOrBuilder {
    }

    public static final class TopList extends GeneratedMessage implements TopListOrBuilder {
        public static final int BOOKS_FIELD_NUMBER = 4;
        public static Parser<TopList> PARSER = new AbstractParser<TopList>() {
            public TopList parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TopList(input, extensionRegistry);
            }
        };
        public static final int LISTID_FIELD_NUMBER = 2;
        public static final int LISTNAME_FIELD_NUMBER = 1;
        public static final int LISTTYPE_FIELD_NUMBER = 3;
        private static final TopList defaultInstance = new TopList(true);
        private static final long serialVersionUID = 0;
        private int bitField0_;
        private List<BookInfo> books_;
        private Object listid_;
        private Object listname_;
        private Object listtype_;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        private final UnknownFieldSet unknownFields;

        private TopList(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = builder.getUnknownFields();
        }

        private TopList(boolean noInit) {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static TopList getDefaultInstance() {
            return defaultInstance;
        }

        public TopList getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private TopList(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            initFields();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields2 = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (true) {
                if (!done) {
                    int tag = -1;
                    try {
                        try {
                            int tag2 = input.readTag();
                            tag = tag2;
                            switch (tag2) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    ByteString bs = input.readBytes();
                                    this.bitField0_ |= 1;
                                    this.listname_ = bs;
                                    break;
                                case 18:
                                    ByteString bs2 = input.readBytes();
                                    this.bitField0_ |= 2;
                                    this.listid_ = bs2;
                                    break;
                                case 26:
                                    ByteString bs3 = input.readBytes();
                                    this.bitField0_ |= 4;
                                    this.listtype_ = bs3;
                                    break;
                                case 34:
                                    if ((mutable_bitField0_ & 8) != 8) {
                                        this.books_ = new ArrayList();
                                        mutable_bitField0_ |= 8;
                                    }
                                    this.books_.add(input.readMessage(BookInfo.PARSER, extensionRegistry));
                                    break;
                                default:
                                    if (parseUnknownField(input, unknownFields2, extensionRegistry, tag)) {
                                        break;
                                    } else {
                                        done = true;
                                        break;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e2) {
                            throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                        }
                    } catch (Throwable th) {
                        if ((mutable_bitField0_ & 8) == 8) {
                            this.books_ = Collections.unmodifiableList(this.books_);
                        }
                        this.unknownFields = unknownFields2.build();
                        makeExtensionsImmutable();
                        throw th;
                    }
                } else {
                    if ((mutable_bitField0_ & 8) == 8) {
                        this.books_ = Collections.unmodifiableList(this.books_);
                    }
                    this.unknownFields = unknownFields2.build();
                    makeExtensionsImmutable();
                    return;
                }
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return TopListMessage.topListDescriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return TopListMessage.topListFieldAccessorTable.ensureFieldAccessorsInitialized(TopList.class, Builder.class);
        }

        public Parser<TopList> getParserForType() {
            return PARSER;
        }

        public boolean hasListname() {
            return (this.bitField0_ & 1) == 1;
        }

        public String getListname() {
            Object ref = this.listname_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.listname_ = s;
            }
            return s;
        }

        public ByteString getListnameBytes() {
            Object ref = this.listname_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.listname_ = b;
            return b;
        }

        public boolean hasListid() {
            return (this.bitField0_ & 2) == 2;
        }

        public String getListid() {
            Object ref = this.listid_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.listid_ = s;
            }
            return s;
        }

        public ByteString getListidBytes() {
            Object ref = this.listid_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.listid_ = b;
            return b;
        }

        public boolean hasListtype() {
            return (this.bitField0_ & 4) == 4;
        }

        public String getListtype() {
            Object ref = this.listtype_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.listtype_ = s;
            }
            return s;
        }

        public ByteString getListtypeBytes() {
            Object ref = this.listtype_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.listtype_ = b;
            return b;
        }

        public List<BookInfo> getBooksList() {
            return this.books_;
        }

        public List<? extends BookInfoOrBuilder> getBooksOrBuilderList() {
            return this.books_;
        }

        public int getBooksCount() {
            return this.books_.size();
        }

        public BookInfo getBooks(int index) {
            return this.books_.get(index);
        }

        public BookInfoOrBuilder getBooksOrBuilder(int index) {
            return this.books_.get(index);
        }

        private void initFields() {
            this.listname_ = "";
            this.listid_ = "";
            this.listtype_ = "";
            this.books_ = Collections.emptyList();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!hasListname()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            for (int i = 0; i < getBooksCount(); i++) {
                if (!getBooks(i).isInitialized()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                }
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeBytes(1, getListnameBytes());
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, getListidBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeBytes(3, getListtypeBytes());
            }
            for (int i = 0; i < this.books_.size(); i++) {
                output.writeMessage(4, this.books_.get(i));
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if ((this.bitField0_ & 1) == 1) {
                size2 = 0 + CodedOutputStream.computeBytesSize(1, getListnameBytes());
            }
            if ((this.bitField0_ & 2) == 2) {
                size2 += CodedOutputStream.computeBytesSize(2, getListidBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                size2 += CodedOutputStream.computeBytesSize(3, getListtypeBytes());
            }
            for (int i = 0; i < this.books_.size(); i++) {
                size2 += CodedOutputStream.computeMessageSize(4, this.books_.get(i));
            }
            int size3 = size2 + getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size3;
            return size3;
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static TopList parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TopList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TopList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TopList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TopList parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static TopList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static TopList parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static TopList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static TopList parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static TopList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(TopList prototype) {
            return newBuilder().mergeTopList(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Builder(parent);
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements TopListOrBuilder {
            private RepeatedFieldBuilder<BookInfo, BookInfo.Builder, BookInfoOrBuilder> booksBuilder_;
            private int bitField0_;
            private List<BookInfo> books_ = Collections.emptyList();
            private Object listid_ = "";
            private Object listname_ = "";
            private Object listtype_ = "";

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return TopListMessage.topListFieldAccessorTable.ensureFieldAccessorsInitialized(TopList.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (TopList.alwaysUseFieldBuilders) {
                    getBooksFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                this.listname_ = "";
                this.bitField0_ &= -2;
                this.listid_ = "";
                this.bitField0_ &= -3;
                this.listtype_ = "";
                this.bitField0_ &= -5;
                if (this.booksBuilder_ == null) {
                    this.books_ = Collections.emptyList();
                    this.bitField0_ &= -9;
                } else {
                    this.booksBuilder_.clear();
                }
                return this;
            }

            public Builder clone() {
                return create().mergeTopList(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return TopListMessage.topListDescriptor;
            }

            public TopList getDefaultInstanceForType() {
                return TopList.getDefaultInstance();
            }

            public TopList build() {
                TopList result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public TopList buildPartial() {
                TopList result = new TopList((GeneratedMessage.Builder<?>) this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.listname_ = this.listname_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.listid_ = this.listid_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.listtype_ = this.listtype_;
                if (this.booksBuilder_ == null) {
                    if ((this.bitField0_ & 8) == 8) {
                        this.books_ = Collections.unmodifiableList(this.books_);
                        this.bitField0_ &= -9;
                    }
                    result.books_ = this.books_;
                } else {
                    result.books_ = this.booksBuilder_.build();
                }
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof TopList) {
                    return mergeTopList((TopList) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeTopList(TopList other) {
                if (other != TopList.getDefaultInstance()) {
                    if (other.hasListname()) {
                        this.bitField0_ |= 1;
                        this.listname_ = other.listname_;
                        onChanged();
                    }
                    if (other.hasListid()) {
                        this.bitField0_ |= 2;
                        this.listid_ = other.listid_;
                        onChanged();
                    }
                    if (other.hasListtype()) {
                        this.bitField0_ |= 4;
                        this.listtype_ = other.listtype_;
                        onChanged();
                    }
                    if (this.booksBuilder_ == null) {
                        if (!other.books_.isEmpty()) {
                            if (this.books_.isEmpty()) {
                                this.books_ = other.books_;
                                this.bitField0_ &= -9;
                            } else {
                                ensureBooksIsMutable();
                                this.books_.addAll(other.books_);
                            }
                            onChanged();
                        }
                    } else if (!other.books_.isEmpty()) {
                        if (this.booksBuilder_.isEmpty()) {
                            this.booksBuilder_.dispose();
                            this.booksBuilder_ = null;
                            this.books_ = other.books_;
                            this.bitField0_ &= -9;
                            this.booksBuilder_ = TopList.alwaysUseFieldBuilders ? getBooksFieldBuilder() : null;
                        } else {
                            this.booksBuilder_.addAllMessages(other.books_);
                        }
                    }
                    mergeUnknownFields(other.getUnknownFields());
                    return this;
                }
                return this;
            }

            public final boolean isInitialized() {
                if (!hasListname()) {
                    return false;
                }
                for (int i = 0; i < getBooksCount(); i++) {
                    if (!getBooks(i).isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TopList parsedMessage = null;
                TopList result;
                try {
                    try {
                        result = TopList.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (TopList) e.getUnfinishedMessage();
                        throw e;
                    }
                } catch (Throwable e) {
                    if (parsedMessage != null) {
                        mergeTopList(parsedMessage);
                    }
                    throw e;
                }
                if (result != null) {
                    mergeTopList(result);
                }
                return this;
            }

            public boolean hasListname() {
                return (this.bitField0_ & 1) == 1;
            }

            private void ensureBooksIsMutable() {
                if ((this.bitField0_ & 8) != 8) {
                    this.books_ = new ArrayList(this.books_);
                    this.bitField0_ |= 8;
                }
            }

            public int getBooksCount() {
                return this.booksBuilder_ == null ? this.books_.size() : this.booksBuilder_.getCount();
            }

            public BookInfo getBooks(int index) {
                return this.booksBuilder_ == null ? this.books_.get(index) : this.booksBuilder_.getMessage(index);
            }

            private RepeatedFieldBuilder<BookInfo, BookInfo.Builder, BookInfoOrBuilder> getBooksFieldBuilder() {
                if (this.booksBuilder_ == null) {
                    this.booksBuilder_ = new RepeatedFieldBuilder<>(this.books_, (this.bitField0_ & 8) == 8, getParentForChildren(), isClean());
                    this.books_ = null;
                }
                return this.booksBuilder_;
            }
        }

        static {
            defaultInstance.initFields();
        }
    }

    public interface BookInfoOrBuilder extends MessageOrBuilder {
    }

    public static final class BookInfo extends GeneratedMessage implements BookInfoOrBuilder {
        public static final int AUTHOR_FIELD_NUMBER = 2;
        public static final int CLASSIFY_FIELD_NUMBER = 3;
        public static final int COVER_FIELD_NUMBER = 7;
        public static final int DESC_FIELD_NUMBER = 4;
        public static final int ID_FIELD_NUMBER = 8;
        public static final int NAME_FIELD_NUMBER = 1;
        public static final int NCH_FIELD_NUMBER = 5;
        public static Parser<BookInfo> PARSER = new AbstractParser<BookInfo>() {
            public BookInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new BookInfo(input, extensionRegistry);
            }
        };
        public static final int STATUS_FIELD_NUMBER = 6;
        private static final BookInfo defaultInstance = new BookInfo(true);
        private static final long serialVersionUID = 0;
        private Object author_;
        private int bitField0_;
        private Object classify_;
        private Object cover_;
        private Object desc_;
        private Object id_;
        private Object name_;
        private Object nch_;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        private Object status_;
        private final UnknownFieldSet unknownFields;

        private BookInfo(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = builder.getUnknownFields();
        }

        private BookInfo(boolean noInit) {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static BookInfo getDefaultInstance() {
            return defaultInstance;
        }

        public BookInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private BookInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
            initFields();
            UnknownFieldSet.Builder unknownFields2 = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (true) {
                if (!done) {
                    int tag = -1;
                    try {
                        try {
                            int tag2 = input.readTag();
                            tag = tag2;
                            switch (tag2) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    ByteString bs = input.readBytes();
                                    this.bitField0_ |= 1;
                                    this.name_ = bs;
                                    break;
                                case 18:
                                    ByteString bs2 = input.readBytes();
                                    this.bitField0_ |= 2;
                                    this.author_ = bs2;
                                    break;
                                case 26:
                                    ByteString bs3 = input.readBytes();
                                    this.bitField0_ |= 4;
                                    this.classify_ = bs3;
                                    break;
                                case 34:
                                    ByteString bs4 = input.readBytes();
                                    this.bitField0_ |= 8;
                                    this.desc_ = bs4;
                                    break;
                                case 42:
                                    ByteString bs5 = input.readBytes();
                                    this.bitField0_ |= 16;
                                    this.nch_ = bs5;
                                    break;
                                case 50:
                                    ByteString bs6 = input.readBytes();
                                    this.bitField0_ |= 32;
                                    this.status_ = bs6;
                                    break;
                                case 58:
                                    ByteString bs7 = input.readBytes();
                                    this.bitField0_ |= 64;
                                    this.cover_ = bs7;
                                    break;
                                case 66:
                                    ByteString bs8 = input.readBytes();
                                    this.bitField0_ |= 128;
                                    this.id_ = bs8;
                                    break;
                                default:
                                    if (parseUnknownField(input, unknownFields2, extensionRegistry, tag)) {
                                        break;
                                    } else {
                                        done = true;
                                        break;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e2) {
                            throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                        }
                    } catch (Throwable th) {
                        this.unknownFields = unknownFields2.build();
                        makeExtensionsImmutable();
                        throw th;
                    }
                } else {
                    this.unknownFields = unknownFields2.build();
                    makeExtensionsImmutable();
                    return;
                }
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return TopListMessage.bookInfoDescriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return TopListMessage.bookInfoFieldAccessorTable.ensureFieldAccessorsInitialized(BookInfo.class, Builder.class);
        }

        public Parser<BookInfo> getParserForType() {
            return PARSER;
        }

        public boolean hasName() {
            return (this.bitField0_ & 1) == 1;
        }

        public String getName() {
            Object ref = this.name_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.name_ = s;
            }
            return s;
        }

        public ByteString getNameBytes() {
            Object ref = this.name_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.name_ = b;
            return b;
        }

        public boolean hasAuthor() {
            return (this.bitField0_ & 2) == 2;
        }

        public String getAuthor() {
            Object ref = this.author_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.author_ = s;
            }
            return s;
        }

        public ByteString getAuthorBytes() {
            Object ref = this.author_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.author_ = b;
            return b;
        }

        public boolean hasClassify() {
            return (this.bitField0_ & 4) == 4;
        }

        public String getClassify() {
            Object ref = this.classify_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.classify_ = s;
            }
            return s;
        }

        public ByteString getClassifyBytes() {
            Object ref = this.classify_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.classify_ = b;
            return b;
        }

        public boolean hasDesc() {
            return (this.bitField0_ & 8) == 8;
        }

        public String getDesc() {
            Object ref = this.desc_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.desc_ = s;
            }
            return s;
        }

        public ByteString getDescBytes() {
            Object ref = this.desc_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.desc_ = b;
            return b;
        }

        public boolean hasNch() {
            return (this.bitField0_ & 16) == 16;
        }

        public String getNch() {
            Object ref = this.nch_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.nch_ = s;
            }
            return s;
        }

        public ByteString getNchBytes() {
            Object ref = this.nch_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.nch_ = b;
            return b;
        }

        public boolean hasStatus() {
            return (this.bitField0_ & 32) == 32;
        }

        public String getStatus() {
            Object ref = this.status_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.status_ = s;
            }
            return s;
        }

        public ByteString getStatusBytes() {
            Object ref = this.status_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.status_ = b;
            return b;
        }

        public boolean hasCover() {
            return (this.bitField0_ & 64) == 64;
        }

        public String getCover() {
            Object ref = this.cover_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.cover_ = s;
            }
            return s;
        }

        public ByteString getCoverBytes() {
            Object ref = this.cover_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.cover_ = b;
            return b;
        }

        public boolean hasId() {
            return (this.bitField0_ & 128) == 128;
        }

        public String getId() {
            Object ref = this.id_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.id_ = s;
            }
            return s;
        }

        public ByteString getIdBytes() {
            Object ref = this.id_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.id_ = b;
            return b;
        }

        private void initFields() {
            this.name_ = "";
            this.author_ = "";
            this.classify_ = "";
            this.desc_ = "";
            this.nch_ = "";
            this.status_ = "";
            this.cover_ = "";
            this.id_ = "";
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!hasName()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeBytes(1, getNameBytes());
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, getAuthorBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeBytes(3, getClassifyBytes());
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeBytes(4, getDescBytes());
            }
            if ((this.bitField0_ & 16) == 16) {
                output.writeBytes(5, getNchBytes());
            }
            if ((this.bitField0_ & 32) == 32) {
                output.writeBytes(6, getStatusBytes());
            }
            if ((this.bitField0_ & 64) == 64) {
                output.writeBytes(7, getCoverBytes());
            }
            if ((this.bitField0_ & 128) == 128) {
                output.writeBytes(8, getIdBytes());
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if ((this.bitField0_ & 1) == 1) {
                size2 = 0 + CodedOutputStream.computeBytesSize(1, getNameBytes());
            }
            if ((this.bitField0_ & 2) == 2) {
                size2 += CodedOutputStream.computeBytesSize(2, getAuthorBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                size2 += CodedOutputStream.computeBytesSize(3, getClassifyBytes());
            }
            if ((this.bitField0_ & 8) == 8) {
                size2 += CodedOutputStream.computeBytesSize(4, getDescBytes());
            }
            if ((this.bitField0_ & 16) == 16) {
                size2 += CodedOutputStream.computeBytesSize(5, getNchBytes());
            }
            if ((this.bitField0_ & 32) == 32) {
                size2 += CodedOutputStream.computeBytesSize(6, getStatusBytes());
            }
            if ((this.bitField0_ & 64) == 64) {
                size2 += CodedOutputStream.computeBytesSize(7, getCoverBytes());
            }
            if ((this.bitField0_ & 128) == 128) {
                size2 += CodedOutputStream.computeBytesSize(8, getIdBytes());
            }
            int size3 = size2 + getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size3;
            return size3;
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static BookInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static BookInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static BookInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static BookInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static BookInfo parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static BookInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static BookInfo parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static BookInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static BookInfo parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static BookInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(BookInfo prototype) {
            return newBuilder().mergeBookInfo(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Builder(parent);
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements BookInfoOrBuilder {
            private Object author_ = "";
            private int bitField0_;
            private Object classify_ = "";
            private Object cover_ = "";
            private Object desc_ = "";
            private Object id_ = "";
            private Object name_ = "";
            private Object nch_ = "";
            private Object status_ = "";

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return TopListMessage.bookInfoFieldAccessorTable.ensureFieldAccessorsInitialized(BookInfo.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean unused = BookInfo.alwaysUseFieldBuilders;
            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                this.name_ = "";
                this.bitField0_ &= -2;
                this.author_ = "";
                this.bitField0_ &= -3;
                this.classify_ = "";
                this.bitField0_ &= -5;
                this.desc_ = "";
                this.bitField0_ &= -9;
                this.nch_ = "";
                this.bitField0_ &= -17;
                this.status_ = "";
                this.bitField0_ &= -33;
                this.cover_ = "";
                this.bitField0_ &= -65;
                this.id_ = "";
                this.bitField0_ &= -129;
                return this;
            }

            public Builder clone() {
                return create().mergeBookInfo(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return TopListMessage.bookInfoDescriptor;
            }

            public BookInfo getDefaultInstanceForType() {
                return BookInfo.getDefaultInstance();
            }

            public BookInfo build() {
                BookInfo result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public BookInfo buildPartial() {
                BookInfo result = new BookInfo((GeneratedMessage.Builder<?>) this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.name_ = this.name_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.author_ = this.author_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.classify_ = this.classify_;
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }
                result.desc_ = this.desc_;
                if ((from_bitField0_ & 16) == 16) {
                    to_bitField0_ |= 16;
                }
                result.nch_ = this.nch_;
                if ((from_bitField0_ & 32) == 32) {
                    to_bitField0_ |= 32;
                }
                result.status_ = this.status_;
                if ((from_bitField0_ & 64) == 64) {
                    to_bitField0_ |= 64;
                }
                result.cover_ = this.cover_;
                if ((from_bitField0_ & 128) == 128) {
                    to_bitField0_ |= 128;
                }
                result.id_ = this.id_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof BookInfo) {
                    return mergeBookInfo((BookInfo) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeBookInfo(BookInfo other) {
                if (other != BookInfo.getDefaultInstance()) {
                    if (other.hasName()) {
                        this.bitField0_ |= 1;
                        this.name_ = other.name_;
                        onChanged();
                    }
                    if (other.hasAuthor()) {
                        this.bitField0_ |= 2;
                        this.author_ = other.author_;
                        onChanged();
                    }
                    if (other.hasClassify()) {
                        this.bitField0_ |= 4;
                        this.classify_ = other.classify_;
                        onChanged();
                    }
                    if (other.hasDesc()) {
                        this.bitField0_ |= 8;
                        this.desc_ = other.desc_;
                        onChanged();
                    }
                    if (other.hasNch()) {
                        this.bitField0_ |= 16;
                        this.nch_ = other.nch_;
                        onChanged();
                    }
                    if (other.hasStatus()) {
                        this.bitField0_ |= 32;
                        this.status_ = other.status_;
                        onChanged();
                    }
                    if (other.hasCover()) {
                        this.bitField0_ |= 64;
                        this.cover_ = other.cover_;
                        onChanged();
                    }
                    if (other.hasId()) {
                        this.bitField0_ |= 128;
                        this.id_ = other.id_;
                        onChanged();
                    }
                    mergeUnknownFields(other.getUnknownFields());
                    return this;
                }
                return this;
            }

            public final boolean isInitialized() {
                return hasName();
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                BookInfo parsedMessage = null;
                BookInfo result;
                try {
                    try {
                        result = BookInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (BookInfo) e.getUnfinishedMessage();
                        throw e;
                    }
                } catch (Throwable e) {
                    if (parsedMessage != null) {
                        mergeBookInfo(parsedMessage);
                    }
                    throw e;
                }
                if (result != null) {
                    mergeBookInfo(result);
                }
                return this;
            }

            public boolean hasName() {
                return (this.bitField0_ & 1) == 1;
            }
        }

        static {
            defaultInstance.initFields();
        }
    }
}
