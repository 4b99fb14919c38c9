/**
 * Drives a sprite that swings on a rope around an anchor sprite, found through key 26, and keeps
 * the phase in slot word 3. startSwing sets phase 1, which measures the rope length and starting
 * angle from the anchor. Phase 2 moves the angle at constant speed until it passes the target
 * heading. Phase 3 swings back with a velocity kept in slot word 6 that is pulled towards angle
 * 276480. Slot words 1, 2, 4 and 5 hold speed, target heading, angle and radius. Detaching sends
 * event 271 and removes key 27, and crossing set angle marks sends swing events.
 */
public final class PendulumSwing {
   public static final int capacity = Sprite.cellSize;

   public static final void startSwing(int slot) {
      setState(slot, 1);
   }

   public static final void updateSwing(Sprite sprite, int slot, int delta) {
      int state;
      // Any state other than 1, 2 or 3, including 0, leaves the sprite untouched.
      switch(state = getState(slot)) {
      case 1: {
         int anchor;
         if ((anchor = sprite.lookupValue(26)) != -1) {
            Sprite anchorSprite = Sprite.getSlot(AnchorLink.getAnchorIndex(anchor));
            int anchorX = anchorSprite.posX;
            int anchorY = anchorSprite.posY;
            int x = sprite.posX;
            int y = sprite.posY;
            boolean flagged = sprite.flagged;
            // too far from the anchor: detach
            if (FixedMath.abs(anchorX - x) + FixedMath.abs(y - anchorY) > 40960) {
               NodeTable.relinkByIndex(sprite.slotIndex, 271);
               sprite.removeKey(27);
               return;
            }

            int radius = FixedMath.distance(x, y, anchorX, anchorY);
            // A sprite exactly on the anchor has no rope yet, so it stays in state 1 until it
            // moves off.
            if (radius == 0) {
               return;
            }
            setRadius(slot, radius);
            // The horizontal offset over the radius gives a cosine in 10-bit fixed point.
            int angle = FixedMath.asin(((anchorX - x) << 10) / radius);
            // Words 1 and 2 are read unscaled here and written back scaled by 1024, so phase 1
            // expects them unscaled.
            int heading = getHeading(slot) << 10;
            int speed = getSpeed(slot) << 10;
            int target;
            // A flagged sprite swings with negated speed, and its target mirrors the heading:
            // 368640 - heading instead of heading + 184320, which are 360 and 180 in units of
            // 1024.
            if (flagged) {
               speed = -speed;
               target = 368640 - heading;
            } else {
               target = heading + 184320;
            }

            setHeading(slot, target);
            setSpeed(slot, speed);
            // The start angle is 276480 (270 << 10) minus the asin result, and progress starts at
            // 0 for the return phase.
            setAngle(slot, 276480 - angle);
            setProgress(slot, 0);
            setState(slot, 2);
         }
         return;
      }
      case 2:
      case 3: {
         int anchor;
         if ((anchor = sprite.lookupValue(26)) == -1) {
            NodeTable.relinkByIndex(sprite.slotIndex, 271);
            sprite.removeKey(27);
            return;
         }

         int angle = getAngle(slot);
         int radius = getRadius(slot);
         int speed = getSpeed(slot);
         int progress = getProgress(slot);
         int target = getHeading(slot);
         int previousVelocity = progress;
         int velocity;
         if (state == 3) {
            // swing back towards the lowest point
            int step = FixedMath.abs(276480 - angle) * delta >> 10;
            // Example: with angle 307200 and delta 1024, step is (307200 - 276480) * 1024 >> 10 =
            // 30720. With positive speed the angle lies past 276480, so progress drops by 30720,
            // and the pull grows with distance from 276480.
            if (speed > 0) {
               if (angle - 276480 >= 0) {
                  velocity = progress - step;
               } else {
                  velocity = progress + step;
               }
            } else if (angle - 276480 > 0) {
               velocity = progress - step;
            } else {
               velocity = progress + step;
            }

            setProgress(slot, velocity);
         } else {
            // In phase 2 the sprite moves at the fixed speed and previousVelocity equals it, so
            // neither reversal event (273 or 269) can fire.
            velocity = speed;
            previousVelocity = speed;
         }

         int oldAngle = angle;
         // The new angle is clamped to 194560..358400, which is 190 to 350 in units of 1024.
         int newAngle = FixedMath.clamp(angle + (velocity * delta >> 10), 194560, 358400);
         int lowMark = 245760;
         int highMark = 307200;
         int event = -1;
         boolean forward = speed > 0 && velocity > 0 || speed < 0 && velocity < 0;
         boolean wasForward = speed > 0 && previousVelocity > 0 || speed < 0 && previousVelocity < 0;
         int checkedAngle = newAngle;
         // For negative speed the angles and marks are negated and the marks swapped, so the same
         // rising-crossing tests serve both directions; lowMark becomes -307200 and highMark
         // -245760.
         if (speed < 0) {
            int swap = -lowMark;
            lowMark = -highMark;
            highMark = swap;
            oldAngle = -oldAngle;
            checkedAngle = -checkedAngle;
         }

         // Moving with the swing direction sends 274 on crossing the low mark, otherwise 272 on
         // crossing the high mark, otherwise 273 if the previous step went the other way. Moving
         // against it sends 268, 270 or 269 in the same pattern, so at most one event goes out per
         // update.
         if (forward) {
            if (oldAngle <= lowMark && checkedAngle > lowMark) {
               event = 274;
            } else if (oldAngle <= highMark && checkedAngle > highMark) {
               event = 272;
            } else if (!wasForward) {
               event = 273;
            }
         } else if (oldAngle >= lowMark && checkedAngle < lowMark) {
            event = 268;
         } else if (oldAngle >= highMark && checkedAngle < highMark) {
            event = 270;
         } else if (wasForward) {
            event = 269;
         }

         if (event != -1) {
            NodeTable.relinkByIndex(sprite.slotIndex, event);
         }

         Sprite anchorSprite = Sprite.getSlot(AnchorLink.getAnchorIndex(anchor));
         int anchorX = anchorSprite.posX;
         int anchorY = anchorSprite.posY;
         int sin = FixedMath.sinRaw(newAngle);
         // The position is rebuilt each update from the anchor's current position, the clamped
         // angle and the radius, so the sprite follows a moving anchor.
         int newX = anchorX + (FixedMath.cos(newAngle) * radius >> 10);
         int newY = anchorY - (sin * radius >> 10);
         int motion;
         if ((motion = sprite.lookupValue(4)) != -1) {
            int velY;
            // Only upward motion (negative dy) changes the radius, shortening it. The new radius
            // takes effect next update, since newX and newY already used the old one.
            if ((velY = Mover.getDy(motion)) < 0) {
               radius += velY * delta >> 10;
            }

            setRadius(slot, radius);
         }

         sprite.posX = newX;
         sprite.posY = newY;
         setAngle(slot, newAngle);
         // Phase 2 ends once the angle passes the target in the swing direction. The return phase
         // starts with half the speed as progress when the sprite has a motion entry, and
         // otherwise with the 0 set in phase 1.
         if (state == 2 && (speed < 0 && newAngle <= target || speed > 0 && newAngle > target)) {
            setState(slot, 3);
            if (motion != -1) {
               setProgress(slot, speed >> 1);
            }

            NodeTable.relinkByIndex(sprite.slotIndex, 271);
            return;
         }
         break;
      }
      default:
         break;
      }
   }

   private static int getSpeed(int slot) {
      return Sprite.slotValues[slot + 1];
   }

   private static void setSpeed(int slot, int value) {
      Sprite.slotValues[slot + 1] = value;
   }

   private static int getHeading(int slot) {
      return Sprite.slotValues[slot + 2];
   }

   private static void setHeading(int slot, int value) {
      Sprite.slotValues[slot + 2] = value;
   }

   private static int getState(int slot) {
      return Sprite.slotValues[slot + 3];
   }

   private static void setState(int slot, int value) {
      Sprite.slotValues[slot + 3] = value;
   }

   private static int getAngle(int slot) {
      return Sprite.slotValues[slot + 4];
   }

   private static void setAngle(int slot, int value) {
      Sprite.slotValues[slot + 4] = value;
   }

   private static int getRadius(int slot) {
      return Sprite.slotValues[slot + 5];
   }

   private static void setRadius(int slot, int value) {
      Sprite.slotValues[slot + 5] = value;
   }

   private static int getProgress(int slot) {
      return Sprite.slotValues[slot + 6];
   }

   private static void setProgress(int slot, int value) {
      Sprite.slotValues[slot + 6] = value;
   }
}
