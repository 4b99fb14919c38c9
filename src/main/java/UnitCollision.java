/**
 * Runs one step of swept-rectangle collision between a sprite and the nodes of a kind read from
 * slotValues at base + 1. The first hit ends the scan. It sends events to both sprites through
 * NodeTable.relinkByIndex, stops and advances the other sprite, and records it at base + 2. The
 * sprite is then pulled back from the hit one along the chosen axis.
 */
public final class UnitCollision {
    public static final int capacity = Sprite.halfCellSize;

    /**
     * Sweeps this sprite against the sprites of the class in base and stops at the first hit
     * nearer than maxDistance. It fires events 131 and 130, then an action of 133 (horizontal),
     * 135 (vertical) or 134 (already touching).
     */
    public static final void resolveCollision(Sprite sprite, int base, int maxDistance) {
        int posX = sprite.posX;
        int posY = sprite.posY;
        // Key 18 holds the width in its first word and the height in its second.
        int shape = sprite.lookupValue(18);
        int movement = sprite.lookupValue(4);

        if (shape == -1) {
            return;
        }

        // A sprite with key 23 set takes no part in collision, on either side.
        int blocked = sprite.lookupValue(23);
        if (blocked != -1) {
            return;
        }

        int dx = 0;
        int dy = 0;
        if (movement != -1) {
            dx = Mover.getDx(movement);
            dy = Mover.getDy(movement);

            int flip = Mover.getFlip(movement);
            boolean flagged = sprite.flagged;
            // Horizontal velocity is mirrored when the sprite is flagged and its mover's flip
            // value is nonzero; the other sprite follows the same rule.
            if (flagged && flip != 0) {
                dx = -dx;
            }
        }

        int width = WordFixer.getFirstWord(shape);
        int height = WordFixer.getSecondWord(shape);
        if (width <= 0 || height <= 0) {
            return;
        }

        // Left edge from the centre x: posX 100 and width 20 give 90. y is passed unchanged.
        int left = posX - (width >> 1);
        int targetClass = getTargetClass(base);
        int first = NodeTable.findSlotFor(targetClass);

        int none = NodeTable.noSlot();
        boolean found = false;
        int action = 134;
        int maxDist = 0;

        // Cleared first, so the first hit always records its id here; getUnitFieldTwo reads it
        // back after the loop as the hit sprite.
        setHitPartner(base, -1);

        int node = first;
        // findSlotFor and nextNodeInPath walk the nodes of targetClass in row order until noSlot's
        // -1.
        while (node != none) {
            int otherId;
            Sprite other;
            int otherShape;

            otherId = NodeTable.getNodeId(node);
            other = Sprite.getSlot(otherId);

            if (other != sprite && other.lookupValue(23) == -1) {
                otherShape = other.lookupValue(18);
                if (otherShape != -1) {
                    int otherWidth = WordFixer.getFirstWord(otherShape);
                    int otherHeight = WordFixer.getSecondWord(otherShape);

                    if (otherWidth > 0 && otherHeight > 0) {
                        int ox = other.posX;
                        int oyPos = other.posY;
                        int oLeft = ox - (otherWidth >> 1);

                        int otherMovement = other.lookupValue(4);
                        int odx = 0;
                        int ody = 0;

                        if (otherMovement != -1) {
                            odx = Mover.getDx(otherMovement);
                            ody = Mover.getDy(otherMovement);
                            int oflip = Mover.getFlip(otherMovement);
                            boolean oflagged = other.flagged;
                            if (oflagged && oflip != 0) {
                                odx = -odx;
                            }
                        }

                        int dist = GeometryUtil.sweepRects(
                            left, posY, width, height,
                            oLeft, oyPos, otherWidth, otherHeight,
                            dx, dy, odx, ody);

                        // Only distances from 0 up to but not including maxDistance count; a
                        // negative result means no contact.
                        if (dist >= 0 && dist < maxDistance) {
                            found = true;

                            NodeTable.relinkByIndex(otherId, 131);
                            NodeTable.relinkByIndex(sprite.slotIndex, 130);

                            // A moving contact picks the axis with the larger relative speed. It
                            // zeroes the other sprite's velocity on that axis and advances it by
                            // velocity times dist over 1024, so odx 8 and dist 512 move it 4. odx
                            // was read before the zeroing, so the move still uses it.
                            if (dist > 0) {
                                int absX = FixedMath.abs(dx - odx);
                                int absY = FixedMath.abs(dy - ody);
                                if (absX > absY) {
                                    action = 133;
                                    if (otherMovement != -1) {
                                        Mover.setDx(otherMovement, 0);
                                    }
                                    // oLeft plus half the width gives back the other sprite's
                                    // centre x.
                                    oLeft = oLeft + (otherWidth >> 1);
                                    other.posX = oLeft + (odx * dist >> 10);
                                } else {
                                    action = 135;
                                    if (otherMovement != -1) {
                                        Mover.setDy(otherMovement, 0);
                                    }
                                    other.posY = oyPos + (ody * dist >> 10);
                                }
                                if (0 < dist) {
                                    maxDist = dist;
                                }
                            } else {
                                // Already touching: both of the other sprite's velocities are
                                // zeroed and it does not move.
                                action = 134;
                                if (otherMovement != -1) {
                                    Mover.setDx(otherMovement, 0);
                                    Mover.setDy(otherMovement, 0);
                                }
                            }

                            int owner = getUnitFieldTwo(base);
                            if (owner == -1) {
                                setHitPartner(base, otherId);
                            }

                            NodeTable.relinkByIndex(otherId, action);
                            // Only the first hit is handled.
                            break;
                        }
                    }
                }
            }

            node = NodeTable.nextNodeInPath(targetClass, node);
        }

        if (!found) {
            return;
        }

        int ownerId = getUnitFieldTwo(base);
        Sprite owner = Sprite.getSlot(ownerId);
        int ownerX = owner.posX;
        int ownerY = owner.posY;
        // Equals posX again, since left was posX minus half the width.
        int centerX = left + (width >> 1);

        if (action == 134 || action == 133) {
            // The sprite is pulled back only if it moves toward the hit sprite's x or stands
            // still. It loses its horizontal velocity, backs off 100 units against its motion,
            // then advances by dx times maxDist over 1024: centre 500, dx 16 and maxDist 256 give
            // 404.
            if ((dx >= 0 && centerX <= ownerX) || (dx <= 0 && centerX >= ownerX)) {
                if (movement != -1) {
                    Mover.setDx(movement, 0);
                }

                if (dx < 0) {
                    centerX += 100;
                } else if (dx > 0) {
                    centerX -= 100;
                }

                sprite.posX = centerX + (dx * maxDist >> 10);
            }
        } else if (action == 134 || action == 135) {
            if ((dy >= 0 && posY <= ownerY) || (dy <= 0 && posY >= ownerY)) {
                if (movement != -1) {
                    Mover.setDy(movement, 0);
                }

                if (dy < 0) {
                    posY += 100;
                } else if (dy > 0) {
                    posY -= 100;
                }

                sprite.posY = posY + (dy * maxDist >> 10);
            }
        }

        // The action goes to this sprite last, after the other sprite received 131 and the action,
        // and this sprite received 130.
        NodeTable.relinkByIndex(sprite.slotIndex, action);
    }

    private static int getTargetClass(int base) {
        return Sprite.slotValues[base + 1];
    }

    public static final int getUnitFieldTwo(int base) {
        return Sprite.slotValues[base + 2];
    }

    private static void setHitPartner(int base, int value) {
        Sprite.slotValues[base + 2] = value;
    }
}
