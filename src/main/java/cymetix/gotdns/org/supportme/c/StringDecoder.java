/*
 * Rebuilds a string from EncodedData's parallel arrays, one block at a time. Each block reads a
 * run of table cells, scales each by CodecUtil.multiplier(shift), and passes the run to
 * CodecUtil.valuesToString for appending.
 */
package cymetix.gotdns.org.supportme.c;

/**
 * Rebuilds a string from the blocks described by an encoded data table.
 */
public class StringDecoder {

    public static String decode(EncodedData data) {
        int numBlocks = data.tableIndex.length;
        StringBuilder sb = new StringBuilder(numBlocks * 2);
        // The index jumps by the run length stored at i, so the entries inside a run are skipped;
        // for example, runLengths[0] = 3 makes the next block start at i = 3.
        for (int i = 0; i < numBlocks; i += data.runLengths[i]) {
            int numValues = data.runLengths[i];
            final int[] values = new int[numValues];
            int tableIndex = data.tableIndex[i];
            int rowStart = data.rowStart[i];
            int colIndex = data.colIndex[i];
            int shift = data.shifts[i];
            for (int v = 0; v < numValues; ++v) {
                // The run walks down consecutive rows starting at rowStart, within one column of
                // one table.
                values[v] = data.values[tableIndex][rowStart + v][colIndex].intValue() * CodecUtil.multiplier(shift);
            }
            sb.append(CodecUtil.valuesToString(values));
        }
        return sb.toString();
    }

}
