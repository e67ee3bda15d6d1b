/*
 * Renders len bytes of buff starting at off as uppercase hex, each group of up to 16 bytes
 * followed by one space, so 20 bytes give a 32-digit group, then an 8-digit one.
 */
package tools;

public class Sniffer {
    public static String SniffIncoming(byte[] buff, int off, int len) {
        String wsString = "";
        int i=0;

        String res = "";
        int j;

        // Show header
        for (i=0; i<16; i++) {
            res += String.format("%02x", buff[off+i]).toUpperCase();
        }
        wsString += res + " ";
        // The first 16 bytes are always read, even when len is below 16; i stays at 16 as the
        // offset of the next group.
        len -= 16;

        while (len > 0) {
            res = "";
            if (len >= 16)
            {

                for (j = 0; j < 16; j++) {
                    res += String.format("%02x", buff[off + i + j]).toUpperCase();
                }
                wsString += res + " ";
                len -= 16;
                i += 16;

            } else {
                // Dump remaining bytes
                for (j = 0; j < len; j++) {
                    res += String.format("%02x", buff[off+i+j]).toUpperCase();
                }
                wsString += res + " ";
                // The short final group ends the loop without advancing i.
                len = 0;
            }
        }
        return wsString;
    }

}
