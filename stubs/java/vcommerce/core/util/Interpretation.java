// Stand-in for the Nuance/vCommerce speech SDK: one interpretation of a SingleResult,
// with its slot values (getSlots) and per-slot info (getSlotInfo: for each slot a
// KVSet holding the int "necessaryWordConfidence").
package vcommerce.core.util;

public class Interpretation
{
	private KVSet kvSlots;
	private KVSet kvSlotInfo;

	public Interpretation( KVSet kvSlots, KVSet kvSlotInfo )
	{
		this.kvSlots = kvSlots;
		this.kvSlotInfo = kvSlotInfo;
	}

	public KVSet getSlots()
	{
		return kvSlots;
	}

	public KVSet getSlotInfo()
	{
		return kvSlotInfo;
	}
}
