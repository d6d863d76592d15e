package PelveDex;

import java.util.HashMap;

/**
 * The offset and length of each segment, by segment ID.
 */
class SegmentTable extends HashMap<Integer, SegmentInfo>
{
}
