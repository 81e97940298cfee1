/*
 * Checks that init(10, 20) fills a 10x10 grid, with myRandomTypeArray holding types 1 to 8 once
 * each and every jewel storing its own indexes and position (64i + 42, 64j + 52), so jewel (1,2)
 * sits at 106,180.
 */
package com.bratetra.limited.game;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class JewelManagerTest {
	@Test
	public void initFillsGridWithJewelsAtTheirPositions() {
		JewelManager manager = new JewelManager();
		manager.init(10, 20);
		int[] types = manager.myRandomTypeArray.clone();
		Arrays.sort(types);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, types);
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++) {
				Jewel jewel = manager.myJewelArray[i][j];
				assertEquals(i + "," + j + " at " + (i * 64 + 42) + "," + (j * 64 + 52),
						jewel.myI + "," + jewel.myJ + " at " + (int) jewel.myX + "," + (int) jewel.myY);
			}
	}
}
