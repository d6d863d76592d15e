package PelveDex;

import java.util.zip.CRC32;

/**
 * The checksum of one segment: a CRC-32.
 */
class SegmentChecksum extends CRC32
{
}
