/*
 * Builds a fixed-size ID3 version 2.3 tag in memory and writes it over the start of a recording
 * file. createEmptyTag produces a header-only block of MAX_TAG_SIZE bytes. updateTag later checks
 * that the file starts with such a header, builds title, year and comment frames from the file
 * name and memo, and overwrites the same byte range. Each frame class turns its text into data
 * bytes in its constructor, and BaseFrame.getFrameBytes puts a frame header in front of them.
 * createTag joins the tag header and the frames in list order and leaves the remaining bytes zero.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * ID3v2.3のタグを取り扱うクラス.
 */
public final class Id3V23Tag {

	private static final String TAG = Id3V23Tag.class.getSimpleName();

	private static final String ID3_TAG_ID = "ID3";
	private static final byte[] TAG_BYTES = ID3_TAG_ID.getBytes(Constants.CHARSET_US_ASCII);
	private static final byte TAG_VERSION = 3;
	/**
	 * Length of the tag header: three identifier bytes, two version bytes, one flags byte and four
	 * size bytes, matching what createTag writes and updateTag reads.
	 */
	private static final int ID3_HEADER_SIZE = 10;
	private static final int SIZE_BYTES = 4;
	private static final  int SHIFT_BITS = 7;
	/**
	 * Keeps the low seven bits (0x7F) of each size byte, so the top bit of every encoded size byte
	 * is zero.
	 */
	private static final int BYTE_MASK = (1 << SHIFT_BITS) - 1;
    private static final byte UTF_16_ENC = 1;
    private static final short FLAGS = 0;
    /**
     * Total length of every tag built here, header included; frames needing more room than this
     * make createTag throw BufferOverflowException.
     */
    private static final int MAX_TAG_SIZE = 2000;
    /**
     * Index of the major version byte, directly after the three identifier bytes.
     */
    private static final int OFFSET_TO_VERSION = ID3_TAG_ID.length();

    /**
     * Frames in the order they are written; the add methods fill it before createTag runs.
     */
    private final List<BaseFrame> mFrameList = new LinkedList<>();

    private byte[] createTag() {
        ByteBuffer bb = ByteBuffer.allocate(MAX_TAG_SIZE);
        // タグとバージョンを追加する
        bb.put(TAG_BYTES);
        bb.put(TAG_VERSION);
        // Revision byte after the major version, written as zero.
        bb.put((byte) 0);
        bb.put((byte) FLAGS);
        // サイズを追加する
        final int tagSize = MAX_TAG_SIZE - ID3_HEADER_SIZE;
        final byte[] sizeBytes = encodeSize(tagSize);
        bb.put(sizeBytes);
        // データ本体を追加する
        for (BaseFrame frame : mFrameList) {
            final byte[] frameBytes = frame.getFrameBytes();
            bb.put(frameBytes);
        }
        // Returns the whole backing array, so the result is always MAX_TAG_SIZE bytes long, with
        // zeros after the last frame.
        return bb.array();
    }

    private void addTitle(String title) {
        final BaseFrame frame = new TextFrame("TIT2", title);
        mFrameList.add(frame);
    }

    private void addYear(String year) {
        final BaseFrame frame = new TextFrame("TYER", year);
        mFrameList.add(frame);
    }

    private void addComment(String comment) {
        // A null short description makes CommentFrame fall back to a single space.
        final BaseFrame frame = new CommentFrame(null, comment);
        mFrameList.add(frame);
    }

	/**
	 * Splits the value into four 7-bit groups, most significant first. Example: 1990 is 15 * 128 +
	 * 70, so the result is {0, 0, 15, 70}. Only values below 2^28 survive; higher bits are
	 * dropped.
	 */
	public static byte[] encodeSize(int orgSize) {
		final byte[] encSize = new byte[SIZE_BYTES];
		int sizeCopy = orgSize;
		for (int i = SIZE_BYTES; i > 0; i--) {
			encSize[i - 1] = (byte) (sizeCopy & BYTE_MASK);
			sizeCopy >>= SHIFT_BITS;
		}
		return encSize;
	}

    /**
     * With no frames, the result is the 10-byte header followed by 1990 zero bytes, which reserves
     * the space updateTag later overwrites.
     */
    public static byte[] createEmptyTag() {
        final Id3V23Tag tag = new Id3V23Tag();
        return tag.createTag();
    }

    /**
     * Overwrites the first MAX_TAG_SIZE bytes of the file with a new tag. This only holds the
     * audio data intact if the file already starts with a tag of at least that size, as
     * createEmptyTag makes. Files without a version-3 ID3 header, and frames that do not fit in
     * that size, leave the file untouched.
     */
    public static void updateTag(File mp3File, String memoText) {
        final RandomAccessFile randomAccessFile;
        try {
            randomAccessFile = new RandomAccessFile(mp3File, "rw");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return;
        }
        try {
            // 先頭位置のバイトデータを取得する
            final byte[] buff = new byte[ID3_HEADER_SIZE];
            // A file shorter than the header is left alone.
            if (randomAccessFile.read(buff) != ID3_HEADER_SIZE) {
                return;
            }
            // タグ識別子を確認する
            final String tagSign = new String(buff, 0, OFFSET_TO_VERSION, Constants.CHARSET_US_ASCII);
            if (!tagSign.equals(ID3_TAG_ID)) {
                Log.e(TAG, "No ID3 Tag ID in the header");
                return;
            }
            // タグバージョンを確認する
            if (buff[OFFSET_TO_VERSION] != TAG_VERSION) {
                Log.e(TAG, "Not expected tag version"
                        + " : expected=" + TAG_VERSION
                        + " actual=" + buff[OFFSET_TO_VERSION]);
                return;
            }

            // ファイル名からタイトルと年を取得する
            final String fileName = mp3File.getName();
            final Matcher matcher = Constants.FILENAME_PATTERN.matcher(fileName);
            // replaceAll returns the name unchanged when the pattern does not match, so the title
            // and year then both become the whole file name.
            final String title = matcher.replaceAll("$1 $3:$4:$5");
            final String year = matcher.replaceAll("$2");

            // 先頭からヘッダを書き込む
            final Id3V23Tag tag = new Id3V23Tag();

            // Frames are written in this order: title, year, comment.
            tag.addTitle(title);
            tag.addYear(year);
            tag.addComment(memoText);

            // Throws BufferOverflowException, caught below, when the three frames need more than
            // 1990 bytes; nothing has been written to the file at that point.
            final byte[] tagBytes = tag.createTag();

            // The read above moved the file position past the header, so seeking back to zero
            // makes the new block replace the old tag byte for byte.
            randomAccessFile.seek(0);
            randomAccessFile.write(tagBytes);
        } catch (IOException | BufferOverflowException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path after a successful open, including the early returns for a bad
            // header.
            try {
                randomAccessFile.close();
            } catch (IOException ex) {
                Log.e(TAG, "file close error");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holds a four-character frame ID and the data bytes that a subclass sets in its constructor,
     * and serialises them behind a 10-byte frame header.
     */
    private static abstract class BaseFrame {

        /**
         * 4 + 4 + 2 = 10 bytes.
         */
        private static final int FRAME_HEADER_SIZE =
                4   // フレーム識別子
                        + (Integer.SIZE >> 3)  // データサイズ
                        + (Short.SIZE >> 3);  // フラグ

        private final String mFrameId;
        private byte[] mDataBytes;

        BaseFrame(String id) {
            mFrameId = id;
        }

        protected final void setDataBytes(byte[] bytes) {
            mDataBytes = bytes;
        }

        final byte[] getFrameBytes() {
            if (mDataBytes == null) {
                // A subclass constructor must have called setDataBytes before frames are
                // serialised.
                throw new IllegalStateException("No data bytes");
            }
            final int frameSize = FRAME_HEADER_SIZE + mDataBytes.length;
            final ByteBuffer byteBuf = ByteBuffer.allocate(frameSize);
            final byte[] idBytes = mFrameId.getBytes(Constants.CHARSET_US_ASCII);
            byteBuf.put(idBytes);
            // The frame size is a plain big-endian int, ByteBuffer's default order, not the 7-bit
            // form used for the tag header size.
            byteBuf.putInt(mDataBytes.length);
            byteBuf.putShort(FLAGS);
            byteBuf.put(mDataBytes);
            return byteBuf.array();
        }

    }

    /**
     * Data is the encoding byte 1 followed by the text encoded with Constants.CHARSET_UTF_16;
     * "abc" thus gives 1 plus the encoded length of "abc" bytes.
     */
    private static final class TextFrame extends BaseFrame {

        TextFrame(String frameId, String text) {
            super(frameId);
            // 文字コードとしてUTF-16を指定する
            final byte[] textBytes = text.getBytes(Constants.CHARSET_UTF_16);
            final ByteBuffer dataBytes = ByteBuffer.allocate(1 + textBytes.length);
            dataBytes.put(UTF_16_ENC);
            dataBytes.put(textBytes);
            final byte[] byteArray = dataBytes.array();
            setDataBytes(byteArray);
        }

    }

    /**
     * Data layout: encoding byte, three-byte language code, description, two zero bytes ending the
     * description, then the comment text.
     */
    private static final class CommentFrame extends BaseFrame {

        private static final String COMM_ID = "COMM";
        private static final byte[] LANG_CODE = "eng".getBytes(Constants.CHARSET_US_ASCII);
        private static final short SEPARATOR = 0;

        CommentFrame(String shortDesc, String fullText) {

            super(COMM_ID);
            final byte[] contentDesc;
            // A null or empty description becomes a single space.
            if (TextUtils.isEmpty(shortDesc)) {
                contentDesc = " ".getBytes(Constants.CHARSET_UTF_16);
            } else {
                contentDesc = shortDesc.getBytes(Constants.CHARSET_UTF_16);
            }
            final byte[] actualText = fullText.getBytes(Constants.CHARSET_UTF_16);
            final int dataSize = 1 // 文字コード
                    + LANG_CODE.length // 言語
                    + contentDesc.length // コメント要約
                    + 2 // 区切り文字
                    + actualText.length;
            final ByteBuffer dataBuffer = ByteBuffer.allocate(dataSize);
            dataBuffer.put(UTF_16_ENC);
            dataBuffer.put(LANG_CODE);
            dataBuffer.put(contentDesc);
            dataBuffer.putShort(SEPARATOR);
            dataBuffer.put(actualText);
            final byte[] dataBytes = dataBuffer.array();
            setDataBytes(dataBytes);
        }

    }

}
