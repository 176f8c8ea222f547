/*
 * A Vector of Tile objects with bulk helpers: copy builds a new list over the same tiles, while
 * appendAll and removeTiles change this list in place and return it, so calls can be chained.
 */
package com.solmevo.client;

import java.util.Vector;

public final class TileList extends Vector
{
  /**
   * Shallow copy: the new list holds the same Tile objects.
   */
  public final TileList copy()
  {
    TileList result = new TileList();

    for (int i = 0; i < size(); i++) {
      result.addElement(elementAt(i));
    }
    return result;
  }

  public final TileList appendAll(TileList tiles)
  {
    for (int i = 0; i < tiles.size(); i++) {
      addElement(tiles.elementAt(i));
    }
    return this;
  }

  /**
   * Removes one occurrence per element and returns this. Tile keeps identity equality, so only the
   * same objects are removed.
   */
  public final TileList removeTiles(TileList tiles) {
    for (int i = 0; i < tiles.size(); i++)
      removeElement(tiles.elementAt(i));
    return this;
  }
}
