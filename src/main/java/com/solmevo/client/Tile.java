/*
 * Decodes a key from 1 to 144 into suit, rank, face type and an identity code. sameTile compares
 * codes, so the four copies of a suited or honor tile match each other, while every flower key
 * gets its own code.
 */
package com.solmevo.client;

public final class Tile {
	public int sortKey;
	public int suit;
	public int rank;
	public int faceType;
	public int code;
	public boolean selected;

	public Tile(int keyOrCode) {
		this.sortKey = keyOrCode;
		int[] keyBounds = { 0, 36, 72, 108, 136, 144 };
		int[] suits = { 1, 2, 3, 4, 5 };
		int i = 0;
		while (i < suits.length) {
			if ((keyOrCode <= keyBounds[i]) || (keyOrCode > keyBounds[(i + 1)])) {
				i++;
				continue;
			}
			this.suit = suits[i];

			int copies = i >= 4 ? 2 : 4;

			// Example: key 37 falls in (36, 72], giving suit 2 and rank (37-36-1)/4+1 = 1.
			this.rank = ((keyOrCode - keyBounds[i] - 1) / copies + 1);
			this.faceType = this.suit;
			if (this.faceType == 4)
				this.faceType = (4 + (this.rank - 1));
			break;
		}

		if (keyOrCode <= 136)
			this.code = ((keyOrCode - 1) / 4);
		else
			this.code = (keyOrCode - 137 + 34);
	}

	public boolean isTerminal() {
		if ((this.suit < 4) && ((this.rank == 1) || (this.rank == 9)))
			return true;
		return false;
	}

	public boolean isHonor() {
		return this.suit == 4;
	}

	public boolean isFlower() {
		return this.suit == 5;
	}

	public boolean sameTile(Object other) {
		return this.code == ((Tile) other).code;
	}
}
