/*
 * Decodes an animated GIF file into full-canvas ARGB frames, one call at a time. readHeader must
 * run first: it opens the file, reads the logical screen and global color table, sizes the canvas
 * and records where frame data begins. Each nextFrame call then walks blocks, applying
 * graphic-control and loop-count extensions, until an image descriptor. readFrame decodes its LZW
 * data into indexBuffer and composes it onto the canvas according to the disposal method. At the
 * trailer, if loops remain, the file is reopened and reading resumes at frameDataOffset; release
 * closes the stream.
 */
package jp.co.sydatra.richflyer.view.gif;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GifDecoder {

    /**
     * Source file, reopened from the start on every loop of the animation.
     */
    private final File            file;
    private final int[]           globalColorTable           = new int[256];                 // Global color table
    private final int[]           localColorTable            = new int[256];                 // Local color table
    /**
     * Holds up to 256 RGB triples read in one call before they are packed into a table.
     */
    private final byte[]          colorBuffer                = new byte[3 * 256];            // Color table read buffer
    /**
     * One sub-block: its length byte allows at most 255 data bytes.
     */
    private final byte[]          blockBuffer                = new byte[256 + 1];            // Block data
    /**
     * For each LZW code, the offset in the output where that code's string was first written;
     * codes never reach 4096, so 4097 slots suffice.
     */
    private final int[]           prefixTable                = new int[(1 << 12) + 1];       // LZW decoder workspace
    private final int[]           codeLengths                = new int[(1 << 12) + 1];
    /**
     * Filled with 1 by readHeader and copied over the root codes before each frame, since each
     * root code's string is one pixel.
     */
    private final int[]           initialCodeLengths         = new int[(1 << 12) + 1];
    /**
     * Created once per decoder and rethrown, so their stack traces point at construction, not at
     * the failure.
     */
    private final IOException     EOF_EXCEPTION              = new IOException("Unexpected end of file");
    private final IOException     INCORRECT_FORMAT_EXCEPTION = new IOException("Incorrect file format");

    private           int           width;                                                       // Logical screen width
    private           int           height;                                                      // Logical screen height
    /**
     * Set to 1 by readHeader, so without a NETSCAPE2.0 extension the animation plays once.
     */
    private           int           loopCount;                                                   // Loop count, zero means infinite
    /**
     * Number of frames that have been decoded
     */
    private           int           decodedFrames;
    private           boolean       hasGlobalColorTable;                                         // Global color table used
    /**
     * Either localColorTable or globalColorTable, chosen per frame by readFrame.
     */
    private           int[]         activeColorTable;                                            // Active color table

    // Global Control Extension values
    private           int           disposalMethod;                                              // Disposal method
    private           boolean       hasTransparency;                                             // Transparent color flag
    private           int           delay;                                                       // Delay in milliseconds
    private           int           transparentIndex;                                            // Transparent color index

    // Image properties
    private           boolean       interlaced;                                                  // Interlaced image flag
    private           int           frameWidth;                                                  // Image width
    private           int           frameHeight;                                                 // Image height
    private           int           frameX, frameY;                                              // Image position

    // Current offset in image data
    private           long          frameDataOffset;
    private           InputStream   input;
    /**
     * Composited screen of width * height ARGB pixels; zero means transparent.
     */
    private           int[]         canvas;
    /**
     * Copy of canvas used as the output when the disposal method is non-zero, so the canvas itself
     * keeps the state the next frame builds on.
     */
    private           int[]         savedCanvas;
    /**
     * True from restart until the trailer byte is read.
     */
    private           boolean       decoding;
    /**
     * Number of completed passes through the file, compared with loopCount.
     */
    private           int           currentFrame;
    /**
     * Despite its name, holds decoded ARGB colors, not indices; zero marks transparent or missing
     * pixels. It is reused and only grows.
     */
    private           int[]         indexBuffer;

    GifDecoder(final File file) {
        this.file = file;
    }

    /**
     * Decodes one frame's LZW data straight into colors. The dictionary is not stored as strings:
     * each code records where its string already sits in the output and how long it is, so
     * expanding a code copies earlier output. The previous code's string always lies at [first,
     * end), so a new entry is "first" with length one more, taking in the first pixel written just
     * after it.
     */
    private void decodePixels() throws IOException {
        // Guards the int pixel count against overflow before allocation.
        if ((long) frameWidth * frameHeight > Integer.MAX_VALUE) {
            throw INCORRECT_FORMAT_EXCEPTION;
        }
        final int           npix        = frameWidth * frameHeight;

        if (indexBuffer == null || indexBuffer.length < npix) {
            indexBuffer = new int[npix];
        }
        final int[]         prefix      = prefixTable;
        final int[]         length      = codeLengths;
        final int[]         pixels      = indexBuffer;
        final int[]         colorTable  = activeColorTable;

        final int minCodeSize   = readByte();
        // Rejects sizes whose clear code would fall outside a 256-entry table, so minCodeSize is
        // at most 8.
        if (minCodeSize >= 12 || (1 << minCodeSize) > colorTable.length) {
            throw INCORRECT_FORMAT_EXCEPTION;
        }
        final int clearCode     = 1 << minCodeSize;
        final int eoiCode       = clearCode + 1;
        final int initCodeSize  = minCodeSize + 1;
        final int initCodeMask  = (1 << initCodeSize) - 1;

        System.arraycopy(initialCodeLengths, 0, length, 0, clearCode);

              int           codeSize    = initCodeSize;
              int           codeMask    = initCodeMask;
              int           i           = 0;                            // Output position
              int           bits        = 0;
              int           count       = 0;
              int           data        = 0;
              int           srcPos      = 0;
              int           oldCode     = 0;
              int           first       = 0;                            // Start of the previous code's string
              // Starts at the end-of-information code, so the entry formed by the first code after
              // a clear, which has no previous string, lands in a slot no data code reads.
              int           freeCode    = eoiCode;

        decode:
        while (i < npix) {                                              // While not end of image
            // Codes are packed least significant bit first, so each new byte is placed above the
            // bits already buffered.
            while (bits < codeSize) {                                   // Read until a whole code is buffered
                if (count == 0) {                                       // Read the next block
                    count = readBlock();                                // Get the block length
                    // A zero-length block ends the data, and the code is taken from the bits that
                    // remain.
                    if (count == 0) {                                   // Zero length, decode with what is left
                        break;
                    }
                    srcPos = 0;
                }
                data |= (blockBuffer[srcPos] & 255) << bits;
                bits += 8;
                srcPos++;
                count--;
            }

            final int code = data & codeMask;                           // Get the LZW code
            data >>= codeSize;
            bits -= codeSize;

            // Codes at or beyond freeCode are the special case where a code refers to the entry
            // being formed right now.
            final boolean known = code < freeCode;
            int end;
            if (!known) {
                // Code not yet in the dictionary: previous string plus its first pixel
                int p;
                // The previous string is copied to the output, and its first pixel is appended;
                // for a root code, the single color is written instead.
                if (oldCode > clearCode) {
                    final int top = prefix[oldCode];
                    final int len = length[oldCode];
                    // Stops decoding on entries that would read or write past the frame, leaving
                    // the rest to be zero-filled.
                    if (top < 0 || len < 0 || top + len > npix || i + len >= npix) {
                        break decode;
                    }
                    p = i;
                    for (int k = 0; k < len; k++, p++) {
                        pixels[p] = pixels[top + k];
                    }
                } else {
                    if (oldCode >= colorTable.length || i + 1 >= npix) {
                        break decode;
                    }
                    p = i + 1;
                    pixels[i] = colorTable[oldCode];
                }
                end = p + 1;
                pixels[p] = pixels[i];
            } else {
                // For a known code, the new entry begins at the start of the previous string, so i
                // is rewound to first and end keeps the write position.
                end = i;
                i = first;
            }

            if (freeCode < 4096) {                                      // Update prefix and length tables
                prefix[freeCode] = i;
                length[freeCode] = length[oldCode] + 1;
            }
            // The code width grows once freeCode passes the mask; with minCodeSize 2, the mask 7
            // becomes 15 and codes go from 3 to 4 bits when freeCode reaches 8.
            if (++freeCode > codeMask && freeCode < 4096) {
                codeSize++;
                codeMask |= freeCode;
            }

            if (known) {
                // A clear resets the dictionary and the width; first = i makes the next entry a
                // dummy in the eoiCode slot.
                if (code == clearCode) {                                // Handle clear codes
                    freeCode = eoiCode;
                    first    = i;
                    codeSize = initCodeSize;
                    codeMask = initCodeMask;
                    i        = end;
                } else if (code == eoiCode) {                           // End of information
                    i = end;
                    break decode;
                } else if (code > clearCode) {                          // Data from dictionary
                    // Copies the code's string from its earlier place in the output to the current
                    // position.
                    final int top = prefix[code];
                    final int len = length[code];
                    if (top < 0 || len < 0 || top + len > npix || end + len > npix) {
                        i = end;
                        break decode;
                    }
                    i = end;
                    for (int k = 0; k < len; k++) {
                        pixels[i++] = pixels[top + k];
                    }
                    first = end;
                } else {                                                // Data directly from code
                    // A root code maps straight to one color from the active table.
                    if (end >= npix) {
                        i = end;
                        break decode;
                    }
                    pixels[end] = colorTable[code];
                    i = end + 1;
                    first = end;
                }
            } else {
                first = i;
                i = end;
            }
            oldCode = code;
        }

        // Pixels never reached, because data was short or broken, become transparent.
        for (; i < npix; i++) {
            pixels[i] = 0; // clear missing pixels
        }
    }

    /**
     * Fast path for a non-interlaced frame that covers the whole canvas: buffer and canvas indexes
     * match, and only non-zero pixels are copied.
     */
    private void overlayFrame(final int [] base) {
        final int[] px = indexBuffer;

        for (int dx = 0; dx < base.length; dx++) {
            if (px[dx] != 0) {
                base[dx] = px[dx];
            }
        }
    }

    /**
     * Reads count RGB triples. A read that returns fewer bytes than requested is treated as
     * malformed, not retried.
     */
    private void readColorTable(final int[] colorTable, final int count) throws IOException {
        final int n   = 3 * count;
        final int len = input.read(colorBuffer, 0, n);

        if (len < n) {
            throw INCORRECT_FORMAT_EXCEPTION;
        }
        int a = 0;
        for (int i = 0; i < count; i++) {                           // Read the color table
            final int r = 255 & colorBuffer[a++];                     // Extract RGB color components
            final int g = 255 & colorBuffer[a++];
            final int b = 255 & colorBuffer[a++];
            final int argb = 0xff000000 | b << 16 | g << 8 | r;  // Pack the pixel color value, first component lowest
            // Alpha is always 0xff, so a zero color can only come from the transparent entry being
            // cleared in readFrame.
            colorTable[i] = argb;
        }
    }

    private void drawFrame(final int[] base) {
        final int[] px = indexBuffer;

        // Image dimensions
        int pass = 1;
        int inc  = 8;
        int iline = 0;
        for (int i = 0; i < frameHeight; i++) {
            int line = i;

            //                                                  // Interlaced image
            if (interlaced) {
                if (iline >= frameHeight) {
                    switch (++pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc   = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc   = 2;
                            break;
                        default:
                            break;
                    }
                }

                line   = iline;
                iline += inc;
            }

            line += frameY;                                   // Line in image

            if (line >= height) {
                continue;                                   // Skip the line
            }

            int k = line * width + frameX;                         // Start of line in dest
            int ktop = k + frameWidth;                         // End dest to copy

            // Stops copying at the end of the canvas row, so a frame running past the right edge
            // does not wrap onto the next line.
            if (line * width + width < ktop) {
                ktop = line * width + width;                       // Clip to the end of the canvas line
            }

            // Source rows are packed with no padding, so row i starts at frameWidth * i.
            int j = frameWidth * i;                                                 // Start of line in source
            while (k < ktop) {
                int c = px[j];
                // Get the pixel color, zero is transparent
                if (c != 0) {
                    // Opaque pixel, update the screen.
                    base[k] = c;
                }
                // For restore-to-background, the output is the saved copy, while the canvas under
                // the frame is cleared for the next frame.
                if(disposalMethod == RESTORE_BACK){
                    canvas[k] = 0;

                }

                k++;
                j++;
            }
        }
    }

    /**
     * Composes the decoded frame. Disposal 0 draws onto the canvas itself, so the image persists.
     * Restore-to-background and restore-to-previous draw onto a fresh copy, so the canvas keeps
     * the earlier state or the cleared rectangle. The returned array belongs to the decoder and is
     * overwritten by later calls.
     */
    private int[] buildFrame(){
        int[] frame = disposalMethod == 0 ? canvas : getSavedCanvas();
        // Restore-to-background must take drawFrame, because only it clears the canvas.
        if ((interlaced
             || (disposalMethod == RESTORE_BACK)
             || (frameX != 0)
             || (frameY != 0)
             || (frameWidth != width)
             || (frameHeight != height)))
        {
            drawFrame(frame);
        } else {
            overlayFrame(frame);
        }
        return frame;
    }

    /**
     * Refreshes the copy from the current canvas on every call, allocating it once.
     */
    private int[] getSavedCanvas(){
        if (savedCanvas == null) {
            savedCanvas = new int[width * height];
        }
        System.arraycopy(canvas, 0, savedCanvas, 0, canvas.length);
        return savedCanvas;
    }

    private int readByte() throws IOException {
        int res = input.read();
        if (res == -1) {
            throw EOF_EXCEPTION;
        }
        return res;
    }

    /**
     * Reads one length-prefixed sub-block into blockBuffer and returns its length; zero marks the
     * block terminator.
     */
    private int readBlock() throws IOException {
        int total;
        int count;
        int n;

        final int len = total = readByte();
        // Loops because read may return fewer bytes than asked for.
        for (n = 0; total > 0; total -= count, n += count) {
            count = input.read(blockBuffer, n, total);
            if (count == -1) {
                throw EOF_EXCEPTION;
            }
        }
        return len;
    }

    /**
     * Dispatches on the extension label; only graphic control and NETSCAPE2.0 application
     * extensions change decoder state, and all others are skipped sub-block by sub-block.
     */
    private void readExtension() throws IOException {
        int label = readByte();                            // Extension label
        switch (label) {
            case 0x1:                                         // Plain Text Extension
            case 0xfe:                                         // Comment Extension
                skipBlocks();
                break;
            case 0xff:                                         // Application Extension
                // The first sub-block is the application identifier, compared by its first 11
                // bytes.
                readBlock();
                { StringBuilder strb=new StringBuilder("");
                for (int i = 0; i < 11; i++)                    // NETSCAPE2.0 is the only handled identifier
                    strb.append((char)blockBuffer[i]);
                String id=strb.toString();
                    if (id.equals("NETSCAPE2.0"))
                        readNetscapeLoop();
                    else
                        skipBlocks();
                }

                break;
            case 0xf9:
                readGraphicControl();
                break;
            default:                                        // Uninteresting Extension
                skipBlocks();
                break;
        }
    }

    /**
     * Reads a graphic control extension, whose values stay in effect for every later frame until
     * another one replaces them or the animation restarts.
     */
    private void readGraphicControl() throws IOException {
        // Size of this extension
        // Packed fields
        readByte();
        // Bits 2 to 4 hold the disposal method and bit 0 the transparency flag.
        final int packed = readByte();
        // Disposal method
        // Transparent color flag


        disposalMethod  = (packed & 28) >> 2;
        // Only background restore and previous restore are kept; anything else is treated like 0,
        // drawing onto the canvas.
        if (disposalMethod != RESTORE_BACK && disposalMethod != RESTORE_PREV) { // 0-none, 1-no dispose, 2-restore BGCOLOR, 3-restore PREV
            disposalMethod = 0;                             // unrecognized, use "none"
        }
        hasTransparency = (packed & 1) != 0;              // has transparent color
        // The stored delay is in hundredths of a second; 5 becomes 50 ms, while 0 or 1 give under
        // 20 ms and become 100.
        delay           = 10 * readShort();                // delay in milliseconds
        if (delay < 20) {                                 // delays under 20 ms
            delay = 100;                                  // are replaced by 100 ms
        }

        transparentIndex = readByte();                         // transparent color index
        readByte();                                         // block terminator
    }

    /**
     * Reads an image descriptor, picks the color table, decodes the pixels and returns the
     * composed frame.
     */
    private int[] readFrame() throws IOException {
        // Image descriptor
        frameX = readShort();                            // Image position
        frameY = readShort();
        frameWidth = readShort();                           // Image dimensions
        frameHeight = readShort();

        int packed = readByte();

        boolean hasLocalTable = (packed & 0x80) != 0;
        // Table size is 2 raised to one more than the low three bits: 7 gives 256 entries.
        final int cols = 2 << (packed & 7);                    // Size of local color table

        interlaced = (packed & 0x40) != 0;
        if (hasLocalTable) {
            readColorTable(localColorTable, cols);                     // as local color table
            activeColorTable = localColorTable;
        } else if (hasGlobalColorTable) {               // or global color table.
            activeColorTable = globalColorTable;
        } else {
            throw INCORRECT_FORMAT_EXCEPTION;
        }

        // The transparent entry is cleared to zero only while decoding, then restored, because the
        // same table is reused by later frames.
        if (hasTransparency) {                         // Transparent color present
            final int save = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0;
            decodePixels();                             // Decode pixel data
            activeColorTable[transparentIndex] = save;
        } else {
            decodePixels();
        }
        // Consumes the remaining sub-blocks and the terminator after the LZW data.
        skipBlocks();

        int[] frame = buildFrame();
        decodedFrames++;
        return frame;
    }

    private void readNetscapeLoop() throws IOException {
        while (readBlock() > 0) {                        // Read Netscape extension
            if (blockBuffer[0] == 1) {                     // Loop count sub-block
                // Loop count is a little-endian 16-bit value after the sub-block id 1; zero means
                // loop forever.
                loopCount = (255 & blockBuffer[1]) | ((255 & blockBuffer[2]) << 8);
            }
        }
    }

    private int readShort() throws IOException {                             // Read 16-bit value, LSB first
        int res = input.read();                      // LSB
        if (res == -1) {
            throw EOF_EXCEPTION;
        }
        int b = input.read();                               // MSB
        if (b == -1) {
            throw EOF_EXCEPTION;
        }
        // Bytes 0x34 then 0x12 give 0x1234.
        return res | b << 8;
    }

    /**
     * Closes any earlier stream so a restart does not leak it.
     */
    private void openStream() throws IOException {
        if(this.input != null) this.input.close();
        this.input = new BufferedInputStream(new FileInputStream(file), 32768);
    }

    private void resetControl() {
        disposalMethod   = 0;
        hasTransparency   = false;
        delay            = 100;
        transparentIndex = 0;
    }

    /**
     * Prepares a new pass: transparent canvas, default control values, no frames counted yet.
     */
    private void restart() {
        decoding = true;
        decodedFrames = 0;
        resetControl();
        Arrays.fill(canvas, 0);
    }

    private void skipBlocks() throws IOException {
        while (readBlock() > 0) {                        // Read block
            // Block is discarded
        }
    }

    int getDelay() {
        return delay;
    }

    public int getHeight(){ return height;}
    int getWidth() {
        return width;
    }

    /**
     * With loopCount 0 there is no limit; otherwise more frames remain while completed passes are
     * fewer than loopCount.
     */
    boolean hasMoreFrames() {
        return decoding && (loopCount == 0 || currentFrame < loopCount);
    }

    /**
     * Returns the next composed frame, or null once all loops are done. At the trailer, a file
     * with no image is rejected; otherwise the pass count rises and, if loops remain, the file is
     * reopened past the header and global table, and reading continues there. With loopCount 3,
     * the third trailer makes currentFrame 3 and null is returned.
     */
    int[] nextFrame() throws IOException {
        while (decoding) {
            switch (readByte()) {
                case GIF_EXTENSION:
                    readExtension();
                    break;

                case GIF_TERMINATOR:                              // gif trailer 0x3b (;) detected, no more frames
                    decoding = false;
                    break;

                case GIF_IMAGE:
                    return readFrame();

                // Stray zero bytes between blocks are ignored rather than rejected.
                case 0:
                    break;                                    // bad byte, but keep going and see what happens
                default:
                    throw INCORRECT_FORMAT_EXCEPTION;
            }
        }
        if (decodedFrames == 0) {
            throw new IOException("No GIF frames in file");
        }
        currentFrame += 1;
        if ((loopCount == 0) || (currentFrame < loopCount)) {
            restart();
            openStream();
            // Skipping to frameDataOffset avoids re-reading the header, so width, height and the
            // global table from the first pass stay in use.
            input.skip(frameDataOffset);
            return nextFrame();
        } else {
            return null;
        }
    }

    /**
     * Must be called before nextFrame: it opens the stream and sets width, height, the global
     * table and the canvas that every frame uses.
     */
    public void readHeader() throws IOException {
        openStream();

        StringBuilder strb=new StringBuilder("");
        for (int idx = 0; idx < 6; idx++) strb.append((char)readByte());
        String magic = strb.toString();

        // Only the first three signature bytes are checked; the version bytes are ignored.
        if (!magic.startsWith("GIF")) {          // Read GIF file magic
            throw INCORRECT_FORMAT_EXCEPTION;
        }

        width  = readShort();                           // Read logical screen size
        height = readShort();                           // ..
        { int b = readByte(); hasGlobalColorTable = (b & 0x80) != 0;
            final int colorTableSize = 2 << (b & 7);        // Packed fields
            readByte();                                // Background color index
            readByte();                                // Pixel aspect ratio

            // 6 signature bytes plus 7 logical screen descriptor bytes; a 256-entry global table
            // adds 768, giving 781.
            frameDataOffset = 13;
            if (hasGlobalColorTable) {
                readColorTable(globalColorTable, colorTableSize);
                frameDataOffset += 3L * colorTableSize;
            }
        }

        if ((long) width * height > Integer.MAX_VALUE) {
            throw INCORRECT_FORMAT_EXCEPTION;
        }
        canvas = new int[width * height];
        for (int i = 0; i < initialCodeLengths.length; i++) {
            initialCodeLengths[i] = 1;
        }

        // Defaults to one pass until a NETSCAPE2.0 extension sets another count.
        loopCount    = 1;
        currentFrame = 0;
        restart();
    }

    /**
     * Closes the stream; a close failure is logged, not thrown, and input is cleared either way.
     */
    void release() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            CacheDirectory.log("GifFileDecoder", e);
        }
        input = null;
    }

    // Block codes, as defined by the GIF standard
    private static final int GIF_EXTENSION     = 0x21;                // 33
    private static final int GIF_IMAGE         = 0x2c;                // 44
    private static final int GIF_TERMINATOR    = 0x3b;                // 59

    /**
     * Disposal values from the graphic control extension's packed field.
     */
    private final int RESTORE_BACK = 2;
    private final int RESTORE_PREV = 3;
}
