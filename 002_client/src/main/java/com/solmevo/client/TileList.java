package com.solmevo.client;

import java.util.Vector;

public final class TileList extends Vector
{
  /**
   * Shallow copy: the new list holds the same Tile objects.
   */
  public final TileList copy()
  {
    TileList localCardList = new TileList();

    for (int i = 0; i < size(); i++) {
      localCardList.addElement(elementAt(i));
    }
    return localCardList;
  }

  public final TileList appendAll(TileList paramCardList)
  {
    for (int i = 0; i < paramCardList.size(); i++) {
      addElement(paramCardList.elementAt(i));
    }
    return this;
  }

  /**
   * Removes one occurrence per element and returns this. Tile keeps identity equality, so only the
   * same objects are removed.
   */
  public final TileList removeTiles(TileList paramCardList) {
    for (int i = 0; i < paramCardList.size(); i++)
      removeElement(paramCardList.elementAt(i));
    return this;
  }
}
