public final class Actor {
  // Kind IDs
  public static final int KIND_SCORING = 77;
  public static final int KIND_MONSTER_VARIANT = 83;
  public static final int KIND_LABEL = 111;
  public static final int KIND_MONSTER2 = 18954;
  public static final int KIND_PLATFORM = 113;
  public static final int KIND_BADGE = 1045;
  public static final int KIND_BADGE_ATTRACT = 1084;
  public static final int KIND_BADGE_ATTRACT2 = 1092;
  public static final int KIND_BONUS_LOCK = 1093;
  public static final int KIND_ROULETTE = 80;
  public static final int KIND_BADGE_PICKUP = 2140;
  public static final int KIND_MONSTER3 = 54;
  public static final int KIND_MARKER = 7;
  public static final int KIND_CRATE = 90;

  public static final int ACT_DEAD = 188;

  public int counter = 0;
  public boolean active;
  public int posX;
  public int posY;
  public int prevX;
  public int prevY;
  public int angle;
  public int kind;
  public int flags;
  public int groupId;
  public int state;
  public int subState;
  public int health2;
  public Sprite animation;
  public int action;
  public int actionFrame;
  public int offsetV;
  public int[] bounds;
  public int[] vars;
  public Actor owner;
  public Actor child;
  public Actor linked;
  public static int[] altDelays = { 10, 10, 10, 10, 15, 15, 15, 15, 15 };

  // Static state
  public static int[] dataTable;

  public static Actor camera;
  public static Actor player;
  public static boolean paused;
  public static int deathCount;
  public static int actionCounter;
  public static int levelTime;
  public static int keyMask;
  public static int coinCount;
  public static int accelX;
  public static int ammo;
  public static int activeRider;
  public static int direction;
  public static int pendingAction;
  public static int bonusCounter;
  public static int boundsFlagIndex;
  public static boolean ascending;
  public static boolean canJump;
  public static boolean dirty;
  public static int[] scratchBuf;

  private void updateAi(boolean move) {
    int oldX = posX;
    flags |= 0x40000000;
    // Removal countdown once vars[8] is set or the speed drops low enough. Each component is
    // scaled by >> 6 first, so vx = vy = 256 gives 16 + 16 = 32 and still counts.
    if (vars[8] != 0 || (vars[1] >> 6) * (vars[1] >> 6) + (vars[0] >> 6) * (vars[0] >> 6) <= 32) {
      vars[7]++;
      if (vars[7] < 20) {
        setAction(6);
      } else if (vars[7] == 20 && vars[8] == 0) {
        scanNear();
      } else if (vars[7] == 24) {
        // Clears the engine's badge reference so it does not point at a removed actor.
        GameEngine.removeActor(this);
        if (GameEngine.badgeSprite == this) {
          GameEngine.badgeSprite = null;
        }
      }
      return;
    }
    if (move) {
      posX += vars[0];
      posY += vars[1];
    }
    // Fills vars[9..17] with the 3x3 tiles around the actor, row by row. vars[13] is its own tile.
    // Off-map (-1) reads as 8, as does a 4 boxed in by 8s on both sides.
    int tileX = posX >> 12;
    int tileY = posY >> 12;
    for (int dy = -1; dy <= 1; dy++) {
      for (int dx = -1; dx <= 1; dx++) {
        int tid;
        if ((tid = scaledDistance(tileX + dx, tileY + dy)) == -1)
          tid = 8;
        if (tid == 4 && scaledDistance(tileX + 1, tileY) == 8 && scaledDistance(tileX - 1, tileY) == 8)
          tid = 8;
        vars[9 + (1 + dy) * 3 + (1 + dx)] = tid;
      }
    }
    if (vars[13] == 8) {
      if (owner == player) {
        scanNear();
      } else if (vars[0] > 0) {
        if (vars[1] > 0) {
          bounce(0, 1, 3);
        } else if (vars[1] < 0) {
          bounce(6, 7, 3);
        } else {
          // Dividing before multiplying truncates. Example: 1000 becomes 500 horizontally or 330
          // vertically, and any speed under 100 stops dead.
          vars[0] = -(vars[0] / 100) * 50;
          vars[1] = -(vars[1] / 100) * 33;
        }
      } else if (vars[0] < 0) {
        if (vars[1] > 0) {
          bounce(2, 1, 5);
        } else if (vars[1] < 0) {
          bounce(8, 7, 5);
        } else {
          vars[0] = -(vars[0] / 100) * 50;
          vars[1] = vars[1] / 100 * 33;
        }
      } else {
        vars[0] = vars[0] / 100 * 50;
        vars[1] = -(vars[1] / 100) * 33;
      }
    } else {
      int[] bx = getBounds();
      for (int i = 0; i < GameEngine.activeCount; i++) {
        Actor a;
        int[] ox = (a = GameEngine.activeObjects[i]).getBounds();
        if (a.kind == 65) {
          if (intersects(bx, ox) && (a.vars[5] == 2 || a.vars[5] == 3 || a.vars[5] == 0)) {
            scanNear();
            if (a.vars[5] == 1 && a.state == 0) {
              GameEngine.playSoundAsync(29);
              a.state = 1;
            } else if (a.vars[5] == 3 && a.state == 0) {
              a.state = 2;
            } else if (a.vars[5] != 1 && a.vars[5] != 3) {
              a.state = 3;
            }
          }
        } else if (a.kind == KIND_BADGE || a.kind == KIND_BADGE_ATTRACT
            || a.kind == KIND_BADGE_ATTRACT2) {
          if (intersects(bx, ox) && a.state == 0) {
            if (owner == player) {
              scanNear();
              if (a.kind == KIND_BADGE_ATTRACT) {
                a.state = 1;
                spawnProjectile(4, true);
              }
            } else if (oldX < a.posX) {
              posX -= ox[0] - posX;
              vars[0] = -(vars[0] / 100) * 50;
              vars[1] = vars[1] / 100 * 33;
            } else {
              posX -= ox[2] - posX;
              vars[0] = -(vars[0] / 100) * 50;
              vars[1] = vars[1] / 100 * 33;
            }
          }
        } else if (a.kind == KIND_BONUS_LOCK) {
          if (intersects(bx, ox) && a.state == 0) {
            scanNear();
            if (owner == player) {
              spawnProjectile(4, true);
              a.state = 1;
            }
          }
        } else if (a.kind == KIND_MONSTER3 || a.kind == KIND_MONSTER_VARIANT) {
          if (intersects(bx, ox) && a.state != 4 && a.state != 3 && owner == player) {
            a.state = 4;
            scanNear();
            spawnProjectile(4, true);
          }
        } else if (a.kind == KIND_ROULETTE) {
          // Roulette hits are tested on a box from 4 tiles above to half a tile right and below,
          // plus a box starting 63 tiles to its left.
          ox[0] = a.posX;
          ox[1] = a.posY - (1 << 14);
          ox[2] = a.posX + (1 << 13);
          ox[3] = a.posY + (1 << 13);
          int[] b2;
          (b2 = a.getBounds())[0] = a.posX - (63 << 12);
          b2[1] = a.posY;
          if ((intersects(bx, ox) || intersects(bx, b2)) && a.vars[0] >= 0) {
            GameEngine.shakeScreen(16, 16);
            a.setAction(3);
            a.vars[1] = 30;
            scanArea(36);
            if (owner != null && owner.kind != KIND_MONSTER2) {
              owner.vars[6] = 0;
            }
          }
        } else if (a.kind == KIND_BADGE_PICKUP && owner == player && a.state != 7) {
          if (intersects(bx, ox)) {
            if (a.vars[9] == 0) {
              a.takeHit2(15, 0);
            } else if (a.state != 4) {
              a.state = 4;
            } else {
              a.interact(0, (flags & 1) == 0 ? 0 : 1, 0);
            }
            scanNear();
          }
        } else if (a.kind == KIND_LABEL && a.state != 3 && owner == player) {
          if (intersects(bx, ox)) {
            a.interact(5, (flags & 1) == 0 ? 0 : 1, 6);
            scanNear();
          }
        } else if (a.kind == KIND_PLATFORM) {
          // Narrows the platform to 1.75 tiles (7 << 10) either side of its centre.
          ox[0] = a.posX - (7 << 10);
          ox[2] = a.posX + (7 << 10);
          if (intersects(bx, ox)) {
            a.interact(5, (flags & 1) == 0 ? 0 : 1, 5);
            scanNear();
          }
        } else if (a.kind == KIND_SCORING) {
          if (intersects(bx, ox) && a.state == 0) {
            scanNear();
            if (owner == player) {
              a.setAction(60);
              a.state = 1;
              spawnProjectile(4, true);
            }
          }
        }
      }
    }
    vars[1] += vars[3];
    // Caps the fall and rise speed at one tile (1 << 12) per tick.
    if (vars[1] > 1 << 12)
      vars[1] = 1 << 12;
    if (vars[1] < -1 << 12)
      vars[1] = -(1 << 12);
    vars[6]++;
  }

  private void updateAttachment() {
    // Clears the player's owner link before removal so it never refers to a removed actor.
    if (vars[1] == 0 && isAtLastFrame()) {
      if (player.owner == this)
        player.owner = null;
      GameEngine.removeActor(this);
      return;
    }
    if (vars[2] == 2)
      posY += 1 << 11;
    if (vars[2] == 0) {
      posY -= GameEngine.bufferLimit;
      if (this == player.owner) {
        posY = player.posY;
        posX = player.posX;
        if (player.state == 2) {
          GameEngine.removeActor(this);
          return;
        }
        if (player.state == 4) {
          setAction(5 + GameEngine.nextRandom() % 3);
        } else if (player.action == 2 || player.action == 10) {
          setAction(3);
          if ((player.flags & 1) == 0)
            flags &= -2;
          else
            flags |= 1;
        } else {
          setAction(3);
          flags &= -2;
        }
      }
    } else if (vars[2] == 1 && owner != null) {
      if (owner.kind == KIND_ROULETTE) {
        if (owner.state == 3)
          posX += 24 << 6;
      } else if (owner.kind == KIND_LABEL) {
        if (owner.vars[8] <= 0 && !intersects(getBounds(), owner.getBounds()))
          GameEngine.removeActor(this);
        if (owner.state == 2)
          posX += 16 << 6;
        else if (owner.state == 5)
          posX -= 16 << 6;
      } else if (owner.kind == KIND_MARKER) {
        posX = owner.posX;
        posY = owner.posY;
      } else if (owner.kind == KIND_PLATFORM) {
        if (vars[0] != 52) {
          if (vars[0] != 59) {
            posX = owner.posX;
            posY = owner.posY;
          }
          if (owner.state == 7)
            GameEngine.removeActor(this);
        }
        if (vars[0] == 59 && (owner.action != 13 || owner.state == 7))
          GameEngine.removeActor(this);
      }
    }
    // Reduces to an owner of kind KIND_CRATE. The actor is removed once it lacks collision flag 4.
    if (!hasCollision(4) && owner != null && owner.kind != KIND_PLATFORM
        && owner.kind != KIND_LABEL && owner.kind == KIND_CRATE)
      GameEngine.removeActor(this);
  }

  /**
   * Enters rider mode for dustObjects[idx], with zero vertical speed and the camera at the origin.
   */
  private void resetTo(int idx) {
    state = 22;
    subState = 0;
    vars[54] = idx;
    vars[53] = 0;
    camera.posX = 0;
    camera.posY = 0;
  }

  private void setStateFrom(int act, Actor o) {
    setAction(act);
    actionFrame = o.actionFrame;
    offsetV = o.offsetV;
  }

  /**
   * Parks child in linked only if a rider is present; restoreRider does the reverse only if child is
   * empty, so neither overwrites a held value.
   */
  private void saveRider() {
    if (child != null) {
      linked = child;
      child = null;
    }
  }

  private void restoreRider() {
    if (child == null) {
      child = linked;
      linked = null;
    }
  }

  private void sendRiderAction(int act) {
    if (child != null)
      child.setAction(act);
  }

  private boolean riderActive() {
    if (child != null)
      return child.isAtLastFrame();
    return false;
  }

  /**
   * Shifts x by however far the box overshoots the view (offset by bufferLimit), keeping x's
   * offset inside the box. The left margin is 10 << 8. If the box is wider than the view, the
   * right check runs last and wins.
   */
  private static int clampToBoundsX(int[] bounds, int x) {
    if (bounds[0] < camera.bounds[0] + GameEngine.bufferLimit + (10 << 8))
      x = camera.bounds[0] + GameEngine.bufferLimit + (10 << 8) + (x - bounds[0]);
    if (bounds[2] > camera.bounds[2] + GameEngine.bufferLimit - 0)
      x = camera.bounds[2] + GameEngine.bufferLimit - 0 - (bounds[2] - x);
    return x;
  }

  private int clampY(int y) {
    // No vertical clamp in state 25, so a jump may leave the band.
    if (state != 25) {
      if (y < camera.bounds[1] + (90 << 8))
        y = camera.bounds[1] + (90 << 8);
      if (y > camera.bounds[3] - (40 << 8))
        y = camera.bounds[3] - (40 << 8);
    }
    return y;
  }

  private static int lerpByZoom(int a, int b) {
    // Maps bufferLimit's range 1280..3840 from b down to a. Example: lerpByZoom(10, 30) gives 30
    // at 1280, 20 at 2560 and 10 at 3840.
    return b - (b - a) * (GameEngine.bufferLimit - 1280) / (3840 - 1280);
  }

  private void updateCamera() {
    int dx = 0;
    int x = posX;
    int y = posY;
    int dy = 0;
    // bufferLimit is the forward speed, kept in 1280..3840. Fire lowers it by 256, jump raises it
    // by 256, and with neither it decays by 16 per tick.
    if ((keyMask & 0x1010) != 0) {
      GameEngine.bufferLimit -= 256;
      if (GameEngine.bufferLimit < 1280)
        GameEngine.bufferLimit = 1280;
    } else if ((keyMask & 0x2040) != 0) {
      int z = 0;
      // z runs 20..70 and is below 40 only while bufferLimit < 2304. It is read before this tick's
      // increase.
      if ((z = 20 + (GameEngine.bufferLimit - 1280) * 50 / (3840 - 1280)) < 40)
        GameEngine.playSoundAsync(30);
      GameEngine.bufferLimit += 256;
      if (GameEngine.bufferLimit > 3840)
        GameEngine.bufferLimit = 3840;
    } else {
      GameEngine.bufferLimit -= 16;
      if (GameEngine.bufferLimit < 1280)
        GameEngine.bufferLimit = 1280;
    }
    // Horizontal step per tick, 256..2816 units.
    dx = -1024 + GameEngine.bufferLimit;
    dy = vars[53];
    if ((keyMask & 0x404) != 0)
      dy -= 1536;
    else if ((keyMask & 0x900) != 0)
      dy += 1536;
    // Left of tile column 31, a vertical move that would end above row 10 is dropped.
    if ((x = posX + dx) >> 12 < 31) {
      if ((y = posY + dy) >> 12 < 10)
        y = posY;
    } else {
      y = posY + dy;
    }
    int[] bx = GameEngine.dustObjects[vars[54]].getBounds();
    bx[0] += dx;
    bx[1] += dy;
    bx[2] += dx;
    bx[3] += dy;
    // Debug mode skips the screen clamp and the terrain test, so the rider can leave the view.
    if (!GameEngine.debugMode) {
      x = clampToBoundsX(bx, x);
      y = clampY(y);
      int[] selfBounds = getBounds();
      selfBounds[0] += dx;
      selfBounds[1] += dy;
      selfBounds[2] += dx;
      selfBounds[3] += dy;
      int tx1 = selfBounds[0] >> 12;
      int ty1 = selfBounds[1] >> 12;
      int tx2 = selfBounds[2] >> 12;
      int ty2 = selfBounds[3] >> 12;
      for (int j = tx1; j <= tx2; j++) {
        for (int k = ty1; k <= ty2; k++) {
          int t = scaledDistance(j, k);
          // Any group-B tile under the moved box cancels the vertical move for this tick but not
          // the horizontal one.
          if (isTypeGroupB(t))
            y = posY;
        }
      }
    }
    posX = x;
    posY = y;
    GameEngine.dustObjects[vars[54]].posX = posX;
    GameEngine.dustObjects[vars[54]].posY = posY;
    int t;
    if ((t = findBlocker(GameEngine.dustObjects[vars[54]])) != 0) {
      switch (t) {
        case 1:
          if (!heroHasTimer())
            receiveHit(25, 20);
          break;
        case 2:
          int[] b;
          (b = child.getBounds())[0] = child.posX + (child.vars[2] << 8);
          b[1] = child.posY + (child.vars[3] << 8);
          b[2] = b[0] + (child.vars[4] << 8);
          b[3] = b[1] + (child.vars[5] << 8);
          vars[53] = 0;
          // Saves the take-off height. updateRide lands the rider when the next vertical step
          // would pass it.
          vars[52] = posY;
          if (bx[3] > b[3])
            posY += (b[1] + 3 * (b[3]) >> 2) - bx[3];
          else
            posY += (b[1] + (b[3]) >> 1) - bx[3];
          GameEngine.dustObjects[vars[54]].posX = posX;
          GameEngine.dustObjects[vars[54]].posY = posY;
          GameEngine.dustObjects[vars[54]].setAction(16);
          setAction(200);
          GameEngine.dustObjects[vars[54]].sendRiderAction(7);
          state = 25;
          break;
      }
    }
  }

  /**
   * Works in b's frame by subtracting b's last-tick motion from a's. Returns 2 for a hit on b's
   * left face while moving right, 1 for its right face, 3 for its top, 4 for its bottom, and 0 for
   * none. Horizontal faces are tested first.
   */
  private int resolveCollision(Actor a, Actor b) {
    int[] b1 = a.getBounds();
    int[] b2 = b.getBounds();
    int dx = b.posX - b.prevX;
    int dy = b.posY - b.prevY;
    b2[0] -= dx;
    b2[2] -= dx;
    b2[1] -= dy;
    b2[3] -= dy;
    b1[0] -= dx;
    b1[2] -= dx;
    b1[1] -= dy;
    b1[3] -= dy;
    int dx2 = a.posX - a.prevX - dx;
    int dy2 = a.posY - a.prevY - dy;
    if (dx2 > 0) {
      if (segmentHitsBox(a.prevX, a.prevY, dx2, dy2, b2[0], b2[1], b2[3]))
        return 2;
    } else if (dx2 < 0
        && segmentHitsBox(a.prevX, a.prevY, dx2, dy2, b2[2], b2[1], b2[3]))
      return 1;
    if (dy2 > 0) {
      if (segmentHitsBox(a.prevY, a.prevX, dy2, dx2, b2[1], b2[0], b2[2]))
        return 3;
    } else if (dy2 < 0
        && segmentHitsBox(a.prevY, a.prevX, dy2, dx2, b2[3], b2[0], b2[2]))
      return 4;
    return 0;
  }

  /**
   * Tests where the line from (a, b) with slope d/c crosses e, and hits only if that crossing lies
   * strictly between f and g. A zero c has no slope and returns false before dividing. Example:
   * a=0, b=0, c=4, d=2, e=8 gives a crossing at 4.
   */
  private static boolean segmentHitsBox(int a, int b, int c, int d, int e,
      int f, int g) {
    if (c == 0)
      return false;
    int y = b - d * a / c;
    if ((y = d * e / c + y) > f && y < g)
      return true;
    return false;
  }

  private int findBlocker(Actor a) {
    int[] bx = a.getBounds();
    // Only the lower half of a counts. Enemy and widget boxes below count only their bottom
    // quarter.
    bx[1] += bx[3] - bx[1] >> 1;
    if (player.isWallTwoAhead() || player.posX > 1667000 && player.posY < 35000) {
      player.posY += 1024;
    }
    for (int i = 0; i < GameEngine.enemyCount; i++) {
      if (GameEngine.enemyCache[i].hasCollision(4)) {
        int[] b2 = GameEngine.enemyCache[i].getBounds();
        b2[1] += (b2[3] - b2[1]) * 3 >> 2;
        if (intersects(bx, b2))
          return 1;
      }
    }
    for (int i = 0; i < GameEngine.mapWidgetCount; i++) {
      if (GameEngine.entityPool20[i].hasCollision(4)) {
        int[] b2 = GameEngine.entityPool20[i].getBounds();
        b2[1] += (b2[3] - b2[1]) * 3 >> 2;
        if (intersects(bx, b2))
          return 1;
      }
    }
    Actor lc;
    for (int i = 0; i < GameEngine.minimapWidgetCount; i++) {
      // Anchors whose vars[6] exceeds the current world are ignored. Those with vars[1] != 1
      // always block. Rideable ones return 2 only when entered through their left face.
      if (GameEngine.anchorPool[i].vars[6] <= GameEngine.currentWorld
          && GameEngine.anchorPool[i].hasCollision(4)) {
        int[] b2;
        (b2 = (lc = GameEngine.anchorPool[i]).getBounds())[0] = lc.posX
            + (lc.vars[2] << 8);
        b2[1] = lc.posY + (lc.vars[3] << 8);
        b2[2] = b2[0] + (lc.vars[4] << 8);
        b2[3] = b2[1] + (lc.vars[5] << 8);
        if (intersects(bx, b2)) {
          if (lc.vars[1] != 1)
            return 1;
          int t;
          if ((t = resolveCollision(a, lc)) == 2) {
            child = lc;
            return 2;
          }
          if (t != 0)
            return 1;
        }
      }
    }
    return 0;
  }

  /**
   * While the player's vars[56] is positive, blocker type 1 deals no damage.
   */
  private static boolean heroHasTimer() {
    if (player.vars[56] > 0)
      return true;
    return false;
  }

  private void handleInput() {
    // Left beats right and fire beats jump. At most one from each pair reaches keyMask.
    boolean hasLeft = (GameEngine.keyPressedEdge & 0x404) != 0;
    boolean hasRight = (GameEngine.keyPressedEdge & 0x900) != 0;
    boolean hasFire = (GameEngine.keyPressedEdge & 0x1010) != 0;
    boolean hasJump = (GameEngine.keyPressedEdge & 0x2040) != 0;
    keyMask = 0;
    if (hasLeft)
      keyMask |= 0x404;
    else if (hasRight)
      keyMask |= 0x900;
    if (hasFire)
      keyMask |= 0x1010;
    else if (hasJump)
      keyMask |= 0x2040;
    if (keyMask != 0) {
      if ((keyMask & 0x404) != 0) {
        GameEngine.dustObjects[vars[54]].setAction(1);
        setAction(186);
      } else if ((keyMask & 0x900) != 0) {
        GameEngine.dustObjects[vars[54]].setAction(2);
        setAction(187);
      } else if ((keyMask & 0x1010) != 0) {
      } else if ((keyMask & 0x2040) != 0) {
      }
    } else {
      GameEngine.dustObjects[vars[54]].setAction(0);
      // Copies the vehicle's frame so the idle animation stays in step with it.
      setStateFrom(176, GameEngine.dustObjects[vars[54]]);
    }
    if (GameEngine.dustObjects[vars[54]].child != null) {
      if (GameEngine.dustObjects[vars[54]].child.action != 5
          && GameEngine.dustObjects[vars[54]].riderActive())
        GameEngine.dustObjects[vars[54]].sendRiderAction(5);
    } else {
      GameEngine.dustObjects[vars[54]].restoreRider();
      GameEngine.dustObjects[vars[54]].sendRiderAction(8);
    }
    updateCamera();
  }

  private void followCamera() {
    // In state 2 the vehicle keeps moving forward at the current speed.
    GameEngine.dustObjects[vars[54]].posX += GameEngine.bufferLimit;
  }

  private void receiveHit(int damage, int cause) {
    // Clears bit 29 even when the damage is then ignored.
    flags &= -536870913;
    if (health2 <= 0)
      return;
    if (state == 2)
      return;
    if (action == 150)
      return;
    // Paused or menu time blocks damage unless vars[25] is set. A zero damage still runs the death
    // check but plays no sound.
    if (vars[25] == 0 && (paused || (GameEngine.inMenu && !GameEngine.ended)))
      return;
    health2 -= damage;
    if (damage > 0) {
      GameEngine.effectFlags |= 0xFFFF0000;
      GameEngine.notifyHit();
    }
    if (damage > 0) {
      GameEngine.playSoundAsync(13);
      GameEngine.arenaSize = 0;
    }
    if (health2 <= 0) {
      // Death clears the vars[56] timer. Otherwise causes 19 and 20 start hurt state 14 with a
      // timer of 10..30 ticks, shorter at higher speed.
      vars[56] = 0;
      setAction(ACT_DEAD);
      state = 2;
      spawnAttack(1);
    } else {
      spawnAttack(2);
      if (isAnimatingState()) {
        flags |= 0x8000;
        if ((vars[55] = cause) == 19) {
          setAction(196);
          state = 14;
          vars[56] = lerpByZoom(10, 30);
        } else if (cause == 20) {
          setAction(196);
          state = 14;
          vars[56] = lerpByZoom(10, 30);
        }
      }
    }
  }

  private void updateState() {
    switch (state) {
      case 22:
        handleInput();
        break;

      case 2:
        followCamera();
        break;

      case 14:
        updateHeld();
        break;

      case 25:
        updateRide();
        break;
    }
  }

  /**
   * Airborne motion: the vertical step is vars[53] * dx >> 8. Example: vars[53] = -240 and dx =
   * 2560 rise 2400 units (about 0.6 tile) this tick. Gravity then adds 64 to vars[53] each tick.
   */
  private void updateRide() {
    int dx = GameEngine.bufferLimit;
    int[] b2 = child.getBounds();
    int[] b1 = GameEngine.dustObjects[vars[54]].getBounds();
    int center1 = b2[0] + b2[2] >> 1;
    int center2 = b1[0] + b1[2] >> 1;
    if (b1[2] > center1) // past the obstacle's center
    {
      if (center2 < b2[2]) // still over the obstacle
      {
        if (vars[53] == 0)
          vars[53] = -100;
      } else {
        if (action == 200) {
          setAction(189);
          GameEngine.dustObjects[vars[54]].setAction(5);
          GameEngine.playSoundAsync(25);
          // Take-off kick, applied once because the action moves on to 189 right after.
          vars[53] -= 40 + 100;
        } else if (action == 189) {
          if (isAtLastFrame())
            setAction(190);
        }
        dx += 1280;
        vars[53] += 64;
        // Landing fires before the step would drop below vars[52]. Clearing child and returning to
        // state 22 ends the ride.
        if (posY + (vars[53] * dx >> 8) > vars[52]) // back at the height saved on take-off
        {
          vars[53] = 0;
          posY = vars[52];
          child = null;
          GameEngine.dustObjects[vars[54]].setAction(0);
          setAction(176);
          GameEngine.dustObjects[vars[54]].restoreRider();
          GameEngine.dustObjects[vars[54]].sendRiderAction(8);
          state = 22;
        }
      }
    }
    // While airborne, a rider whose animation finished is parked, and restored on landing.
    if (state == 25
        && GameEngine.dustObjects[vars[54]].riderActive()) {
      GameEngine.dustObjects[vars[54]].saveRider();
    }
    posX += dx;
    posY += vars[53] * dx >> 8;
    b1[0] += dx;
    b1[1] += vars[53] * dx >> 8;
    b1[2] += dx;
    b1[3] += vars[53] * dx >> 8;
    posX = clampToBoundsX(b1, posX);
    posY = clampY(posY);
    GameEngine.dustObjects[vars[54]].posX = posX;
    GameEngine.dustObjects[vars[54]].posY = posY;
  }

  /**
   * Returns to state 22 when the hurt animation for cause 19 or 20 finishes. Camera movement
   * continues meanwhile.
   */
  private void updateHeld() {
    state = 14;
    if (vars[55] == 19) {
      if (isAtLastFrame()) {
        state = 22;
        setStateFrom(176, GameEngine.dustObjects[vars[54]]);
      }
    } else if (vars[55] == 20 && isAtLastFrame()) {
      setStateFrom(176, GameEngine.dustObjects[vars[54]]);
      state = 22;
    }
    updateCamera();
  }

  private static void checkBonusStage() {
    if (player.action == 10 && player.actionFrame == 6
        || player.action == 10 && player.actionFrame == 6
        || player.action == 10 && player.actionFrame == 6
        || player.action == 10 && player.actionFrame == 6) {
      GameEngine.playSoundAsync(25);
    }
  }

  private void updateBoundsFlag() {
    vars[74] = 0;
    // Caches in vars[74] whether the bounds overlap any arm, stopping at the first.
    for (int j = 0; j < GameEngine.beamCount2; j++) {
      if (intersects(bounds, GameEngine.armPool[j].getBounds())) {
        vars[74] = 1;
        return;
      }
    }
  }

  private boolean hasBoundsFlag() {
    if (vars[74] == 1)
      return true;
    return false;
  }

  /**
   * While linked, a state-4 target gets vars[0] = 1. Once it leaves states 1 and 4, the link is
   * cleared to -1 and this actor goes to state 4.
   */
  private void updateMonsterLink() {
    if (vars[78] == 1) {
      if (GameEngine.entityPool11[vars[80]].state == 4) {
        GameEngine.entityPool11[vars[80]].vars[0] = 1;
        return;
      } else if (GameEngine.entityPool11[vars[80]].state != 1) {
        vars[78] = 0;
        vars[79] = -1;
        vars[80] = -1;
        state = 4;
      }
    }
  }

  /**
   * Matches the tile of an entity in state 1 or 4, or its neighbour on the side bit 0 of flags
   * selects. The neighbour column goes in vars[79]. A neighbour at column -1 never matches.
   */
  private boolean findPlatformAt(int x, int y) {
    for (int j = 0; j < GameEngine.labelWidgetCount; j++) {
      if (GameEngine.entityPool11[j].state != 1 && GameEngine.entityPool11[j].state != 4)
        continue;
      int ex = GameEngine.entityPool11[j].posX >> 12;
      int ey = GameEngine.entityPool11[j].posY >> 12;
      int ticks = -1;
      if ((GameEngine.entityPool11[j].flags & 1) != 0) {
        if (y == ey && (x == ex || x == ex + 1))
          ticks = ex + 1;
      } else {
        if (y == ey && (x == ex || x == ex - 1))
          ticks = ex - 1;
      }
      if (ticks >= 0) {
        vars[78] = 1;
        vars[79] = ticks;
        vars[80] = j;
        return true;
      }
    }
    return false;
  }
}
