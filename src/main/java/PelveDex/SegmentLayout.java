package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * The order in which segments are written, as segment IDs.
 */
class SegmentLayout
{
	List<Integer> order = new ArrayList<Integer>();
}
