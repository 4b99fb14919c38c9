import javax.microedition.lcdui.Graphics;

/**
 * Draws one animation frame of a sprite set held in SpriteGlu, or searches it, in a single walk
 * done by paintLayers. originX picks the set and frame the animation; cells is a SequenceCursor
 * whose position picks the current layer. Each layer lists parts, and each part is a group of
 * cells with packed offsets. Every cell may be remapped, is mirrored or transposed by the mode
 * bits and shifted by offsetX and offsetY, and is then drawn, tested against hitData, or reported
 * as bounds in SpriteSlots. Nothing is drawn until setFrame gives a frame other than -1.
 */
public final class SceneRenderer {
   public int originX;
   public int originY;
   public int mode;
   public int frame;
   public int offsetX;
   public int offsetY;
   public boolean hitTestOnly;
   public int[][] cells;
   public static Graphics graphics;
   public static int[] hitData;
   public static short[][] tempVertices;
   public static short[][] tableData;

   /**
    * The static buffers are shared by all renderers and replaced by each constructor; frame -1
    * marks a renderer with nothing to draw.
    */
   public SceneRenderer() {
      tempVertices = new short[1][3];
      tableData = new short[2][3];
      hitData = new int[4];
      this.frame = -1;
      this.cells = SequenceCursor.create();
   }

   public final SceneRenderer setFrame(int frame, int mode, boolean loop) {
      this.frame = frame;
      this.mode = mode;
      if (frame != -1) {
         // Frame -1 only records the mode and leaves the cursor as it is; any other frame restarts
         // the cursor on that frame's sequence.
         SequenceCursor.init(this.cells, SpriteGlu.thirdInts[this.originX][this.frame], 1, 1, loop);
      }

      return this;
   }

   public final void paint(Graphics g) {
      graphics = g;
      this.paintLayers(0);
      // graphics is set only for the length of the draw pass, the one pass that reads it.
      graphics = null;
   }

   public final boolean hasHit() {
      // active is cleared first so the result reflects only this search; pass 3 sets it, together
      // with the bounds in SpriteSlots, when a cell's kind equals SpriteSlots.animState.
      SpriteSlots.active = false;
      this.paintLayers(3);
      return SpriteSlots.active;
   }

   /**
    * Tiles from 766 up index hashes at tile - 766. A -1 entry marks a special tile, which draws
    * nothing in pass 0 and is the only kind tested when hitTestOnly is set.
    */
   private static boolean isSpecial(int tile) {
      return tile >= 766 && SpriteGlu.hashes[tile - 766] == -1;
   }

   public final void setTransform(int step) {
      if (this.frame != -1) {
         SequenceCursor.advance(this.cells, step);
      }

   }

   public final SceneRenderer setOrigin(int originX, int originY) {
      this.originX = originX;
      this.originY = originY;
      return this;
   }

   public final SceneRenderer reset() {
      this.setFrame(-1, 0, false);
      return this;
   }

   public final SceneRenderer setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      return this;
   }

   public final SceneRenderer setRotation(int position) {
      SequenceCursor.seek(this.cells, position);
      return this;
   }

   public final SceneRenderer restoreSize() {
      // A renderer that never got an animation has no segments to reset.
      if (this.cells[1] != null) {
         SequenceCursor.reset(this.cells, this.cells[0][3]);
      }
      return this;
   }

   public final boolean isDone() {
      return SequenceCursor.isAtEnd(this.cells);
   }

   // pass 0 draws, pass 1 hit-tests against hitData, pass 3 looks up the bounds of a cell kind
   // (only tiles from 766 up have a kind)
   private void paintLayers(int pass) {
      if (this.frame >= 0) {
         // The cursor's word 8 picks the current entry in this frame's layer list.
         short layer = SpriteGlu.thirdShorts[this.originX][this.frame][this.cells[0][8]];
         int partIndex = SpriteGlu.secondSizes[this.originX][layer] - 1;

         // Parts, and the cells in each group, are visited from last to first. In pass 0 the first
         // part is therefore drawn on top, and in pass 1 the lowest-index match is the last one
         // written to hitData[3].
         while(partIndex >= 0) {
            short group = SpriteGlu.secondShorts[this.originX][layer][partIndex];
            // Offsets pack x in the high 16 bits and y in the low 16, each cast to short to keep
            // its sign; 0x0003FFFE gives x 3 and y -2.
            short partX = (short)(SpriteGlu.secondInts[this.originX][layer][partIndex] >> 16);
            short partY = (short)(SpriteGlu.secondInts[this.originX][layer][partIndex] & '\uffff');

            for(int cellIndex = SpriteGlu.groupSizes[this.originX][group] - 1; cellIndex >= 0; --cellIndex) {
               short cell = SpriteGlu.groupShorts[this.originX][group][cellIndex];
               short[][] vertices;
               int found;
               // When this origin pair has a remap row, the cell is searched in that row's sorted
               // rowXs and replaced by the rowYs entry at the same index. tempVertices always
               // holds one vertex, so the loop below runs once.
               if (SpriteGlu.entryFlags[this.originX][this.originY] == -1) {
                  setVertex(tempVertices[0], cell, (short)0, (short)0);
                  vertices = tempVertices;
               } else {
                  found = indexOf(SpriteGlu.rowXs[SpriteGlu.entryFlags[this.originX][this.originY]], cell);
                  if (found == -1) {
                     setVertex(tempVertices[0], cell, (short)0, (short)0);
                     vertices = tempVertices;
                  } else {
                     short replacement = SpriteGlu.rowYs[SpriteGlu.entryFlags[this.originX][this.originY]][found];
                     setVertex(tempVertices[0], replacement, (short)0, (short)0);
                     vertices = tempVertices;
                  }
               }

               for(int vertex = 0; vertex < vertices.length; ++vertex) {
                  short tile = vertices[vertex][0];
                  int drawX = partX + (short)(SpriteGlu.groupInts[this.originX][group][cellIndex] >> 16) + vertices[vertex][1];
                  int drawY = partY + (short)(SpriteGlu.groupInts[this.originX][group][cellIndex] & '\uffff') + vertices[vertex][2];
                  int packedSize = SpriteGlu.cellPosition(tile);
                  int width = packedSize >>> 16;
                  int height = packedSize & '\uffff';
                  // Mode bit 2 mirrors horizontally by reflecting the cell's whole box, so x 4
                  // with width 8 becomes -12 and covers -12 to -4. Bit 1 does the same vertically,
                  // and bit 4 then swaps the axes along with width and height.
                  if ((this.mode & 2) != 0) {
                     drawX = -(drawX + width);
                  }

                  if ((this.mode & 1) != 0) {
                     drawY = -(drawY + height);
                  }

                  if ((this.mode & 4) != 0) {
                     int swapPos = drawX;
                     drawX = drawY;
                     drawY = swapPos;
                     int swapSize = width;
                     width = height;
                     height = swapSize;
                  }

                  // The offset is added after mirroring and swapping, so it is never transformed
                  // itself.
                  drawX += this.offsetX;
                  drawY += this.offsetY;
                  int value;
                  TileImage image;
                  if (pass == 0) {
                     // Tiles below 766 are images drawn with flags mixed from the mode and the
                     // tile's layer byte; higher tiles are rectangles filled with the color from
                     // hashes.
                     if (tile < 766) {
                        byte layerFlags = SpriteGlu.tileLayers[tile];
                        value = BitMix.mix(this.mode, layerFlags);
                        image = SpriteGlu.cellAt(tile);
                        image.draw(graphics, drawX, drawY, value);
                     } else if ((value = SpriteGlu.hashes[tile - 766]) != -1) {
                        graphics.setColor(value);
                        graphics.fillRect(drawX, drawY, width, height);
                     }
                  } else if (pass == 1) {
                     if (!this.hitTestOnly || isSpecial(tile)) {
                        value = hitData[2];
                        // hitData[0] and [1] are the point and hitData[2] is a margin, with the
                        // right and bottom edges exclusive; for example, point x 10 with margin 2
                        // meets a cell at x 11 of width 5, since 12 >= 11 and 8 < 16.
                        if (hitData[0] + value >= drawX && hitData[0] - value < drawX + width && hitData[1] + value >= drawY && hitData[1] - value < drawY + height) {
                           hitData[3] = tile;
                        }
                     }
                  } else if (pass == 3 && tile >= 766 && (!this.hitTestOnly || isSpecial(tile)) && SpriteSlots.animState == SpriteGlu.kinds[tile - 766]) {
                     // Bounds are stored without this renderer's offset, and a later matching cell
                     // overwrites an earlier one.
                     SpriteSlots.resultB = drawX - this.offsetX;
                     SpriteSlots.resultC = drawY - this.offsetY;
                     SpriteSlots.resultD = width;
                     SpriteSlots.resultE = height;
                     SpriteSlots.active = true;
                  }
               }
            }

            --partIndex;
         }
      }

   }

   private static void setVertex(short[] vertex, short tile, short dx, short dy) {
      vertex[0] = tile;
      vertex[1] = dx;
      vertex[2] = dy;
   }

   // binary search in a sorted table
   private static int indexOf(short[] values, int key) {
      int high = values.length - 1;
      int low = 0;

      while(low <= high) {
         // low + high is summed before the shift, so mid is their floor average; when the key is
         // absent the loop ends and -1 is returned.
         int mid = low + high >> 1;
         short value;
         if ((value = values[mid]) == key) {
            return mid;
         } else if (key < value) {
            high = mid - 1;
         } else if (key > value) {
            low = mid + 1;
         }
      }

      return -1;
   }
}
