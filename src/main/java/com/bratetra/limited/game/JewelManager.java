/*
 * Builds a 10 by 10 grid of jewels with random types and on-screen positions. init stores the grid
 * offset, shuffles the type table, then fills the grid using only the first five shuffled types.
 * randomizeJewel reads both the shuffled table and the offsets, so it needs init or
 * randomizeJewelType to have run first.
 */
package com.bratetra.limited.game;

public class JewelManager{

	public static int JEWEL_MAX_I = 10;
	public static int JEWEL_MAX_J = 10;
	
	public static int JEWEL_TYPE_1 = 1;
	public static int JEWEL_TYPE_2 = 2;
	public static int JEWEL_TYPE_3 = 3;
	public static int JEWEL_TYPE_4 = 4;
	public static int JEWEL_TYPE_5 = 5;
	public static int JEWEL_TYPE_6 = 6;
	public static int JEWEL_TYPE_7 = 7;
	public static int JEWEL_TYPE_8 = 8;
	public static int JEWEL_MAX_TYPE = 8;
	
	public static int JEWEL_WIDTH = 64;
	public static int JEWEL_HEIGHT = 64;
	
	public float myOffsetX;
	public float myOffsetY;
	
	public Jewel myJewelArray[][] = new Jewel[JEWEL_MAX_I][JEWEL_MAX_J];
	public int myRandomTypeArray[] = new int[JEWEL_MAX_TYPE];


	public void init(float offsetX, float offsetY){
		myOffsetX = offsetX;
		myOffsetY = offsetY;
		
		randomizeJewelType();
		randomizeJewel(5);	
	}
	
	// fills the grid with jewels picked from the first typeCount shuffled types
	public void randomizeJewel(int typeCount){
		for(int i = 0; i < JEWEL_MAX_I;i++){
			for(int j = 0; j < JEWEL_MAX_J;j++){
				Jewel jewel = new Jewel();
				// A random value from 0 to 9999 mod typeCount gives an index from 0 to
				// typeCount-1. typeCount must be 1 to JEWEL_MAX_TYPE: 0 throws
				// ArithmeticException, and more than 8 runs past the table.
				int index = (int)(10000.0 * Math.random()) % typeCount;
				jewel.init(myRandomTypeArray[index]);
				jewel.setIJ(i, j);
				setJewelPos(jewel);
				myJewelArray[i][j] = jewel;
			}
		}
	}
	
	// fills the type table with 1..JEWEL_MAX_TYPE and shuffles it
	public void randomizeJewelType(){
		for(int i = 0; i < JEWEL_MAX_TYPE; i++){
			myRandomTypeArray[i] = i + 1;
		}
		for(int i = 0; i < JEWEL_MAX_TYPE; i++){
			// Each position swaps with any slot, itself included, so the table stays a permutation
			// of 1..8.
			int swapIndex = (int)(10000.0 * Math.random()) % JEWEL_MAX_TYPE;
			int temp = myRandomTypeArray[i];
			myRandomTypeArray[i] = myRandomTypeArray[swapIndex];
			myRandomTypeArray[swapIndex] = temp;
		}
	}
	
	public void setJewelPos(Jewel jewel){		
		// Places the jewel at the centre of its 64-pixel cell; for example i=2 with offset 0 gives
		// x = 128 + 32 = 160.
		jewel.setPos(jewel.myI*JEWEL_WIDTH + JEWEL_WIDTH/2 + myOffsetX, jewel.myJ*JEWEL_WIDTH + JEWEL_HEIGHT/2 + myOffsetY);
		
	}


	
	
}
