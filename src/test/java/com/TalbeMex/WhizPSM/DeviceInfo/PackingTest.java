package com.TalbeMex.WhizPSM.DeviceInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.TalbeMex.WhizPSM.DeviceInfo.BatteryLog.CBatteryInfo;
import com.TalbeMex.WhizPSM.DeviceInfo.NetworkLog.CNetworkInfo;

import java.util.Arrays;

import org.junit.Test;

public class PackingTest {

	/**
	 * Narrows each int to its low 8 bits, so byte values above 127 such as 0x80 can be written
	 * without a cast each.
	 */
	static byte[] Bytes(int... values) {
		byte[] ar = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			ar[i] = (byte) values[i];
		return ar;
	}

	@Test
	public void ManagementLogPacking() {
		CBatteryInfo first = new CBatteryInfo(), second = new CBatteryInfo();
		first.SetData(0x0102030405060708L, (byte) 1, (byte) 80, 0x0A0B0C0D);
		second.SetData(first);
		// The copy differs only in its level, which tells the two battery records apart after
		// Remove.
		second.batteryLevel = 79;
		CNetworkInfo network = new CNetworkInfo();
		network.logTime = 0x1112131415161718L;
		network.networkType = 13;
		network.dataState = 2;
		network.roaming = 1;
		network.signalStrength = 31;
		CManagementLog log = new CManagementLog();
		log.Add(first);
		log.Add(network);
		log.Add(second);
		// Each battery record takes 14 bytes (8 for the time, 1, 1 for the level, 4), so two make
		// 28; a network record takes 8 for the time and four single bytes, 12.
		assertEquals(28, log.numOfBatteryLogBytes);
		assertEquals(12, log.numOfNetworkLogBytes);
		// Type 2 counts battery records and type 1 network records; any other type has none.
		assertEquals(2, log.GetNumberOfRecords(2));
		assertEquals(1, log.GetNumberOfRecords(1));
		assertEquals(0, log.GetNumberOfRecords(3));

		byte[] ar = new byte[41];
		// GetData writes from the given offset and returns the next free index: 1 + 28 = 29, then
		// 29 + 12 = 41, and type 3 adds nothing.
		assertEquals(29, log.GetData(ar, 1, 2, 2));
		assertEquals(41, log.GetData(ar, 29, 1, 1));
		assertEquals(41, log.GetData(ar, 41, 3, 1));
		// Longs and ints are packed low byte first.
		assertArrayEquals(Bytes(0, 8, 7, 6, 5, 4, 3, 2, 1, 1, 80, 0x0D, 0x0C, 0x0B, 0x0A,
				8, 7, 6, 5, 4, 3, 2, 1, 1, 79, 0x0D, 0x0C, 0x0B, 0x0A,
				0x18, 0x17, 0x16, 0x15, 0x14, 0x13, 0x12, 0x11, 13, 2, 1, 31), ar);

		// the oldest go first
		log.Remove(2, 1);
		log.Remove(1, 1);
		assertEquals(1, log.GetNumberOfRecords(2));
		assertEquals(79, log.vecBatteryLog.get(0).batteryLevel);
		assertEquals(0, log.GetNumberOfRecords(1));
	}

	@Test
	public void AppLogPacking() {
		CAppInfo info = new CAppInfo(), copy = new CAppInfo();
		info.SetData("Maps", "1.2", 0x0102030405060708L, 0x0A0B0C0D);
		copy.SetData(info);
		CAppLog log = new CAppLog();
		log.Add(info);
		log.Add(copy);
		// One record is 21 bytes: a length byte and 4 letters, a length byte and 3 letters, an
		// 8-byte time and a 4-byte int, so two make 42.
		assertEquals(42, log.numOfBytes);
		assertEquals(2, log.GetNumberOfRecords());
		byte[] ar = new byte[43];
		assertEquals(43, log.GetData(ar, 1));
		byte[] record = Bytes(4, 'M', 'a', 'p', 's', 3, '1', '.', '2', 8, 7, 6, 5, 4, 3, 2, 1, 0x0D, 0x0C, 0x0B, 0x0A);
		assertArrayEquals(record, Arrays.copyOfRange(ar, 1, 22));
		assertArrayEquals(record, Arrays.copyOfRange(ar, 22, 43));
		log.Remove(1);
		assertEquals(1, log.GetNumberOfRecords());
	}
}
