package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * A constructed element holding a list of elements (SEQUENCE OF or SET OF).
 */
abstract class SequenceBase extends TaggedObject
{
	protected List<Object> elements = new ArrayList<>();

	protected TaggedObject newElement()
	{
		return newItem();
	}

	protected TaggedObject newItem()
	{
		return new DerField();
	}

	/**
	 * Decodes elements until the content ends.
	 */
	@Override
	protected int decodeValue(byte[] data, int offset)
	{
		elements.clear();
		int end = offset + length;
		while (offset < end) {
			TaggedObject element = newElement();
			int next = element.decodeTag(data, offset);
			if (!element.decoded) {
				break;
			}
			elements.add(element);
			offset = next;
		}
		return finishDecoding(data, offset);
	}
}
