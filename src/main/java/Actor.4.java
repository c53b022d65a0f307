import javax.microedition.lcdui.Graphics;

// Interactive world object (enemy, item, trigger).
public final class Actor {
    public int counter = 0;
    public int posX;
    public int posY;
    public int angle;
    public int kind;
    public int flags;
    public int groupId;
    public int state;
    public int subState;
    public int delay;
    public int health2;
    public Sprite animation;
    public int action;
    public int actionFrame;
    public int offsetV;
    public int[] vars;
    public Actor owner;
    public Actor downLink;
    public static int[] speedTable = { 10, 10, 10, 10, 15, 15, 15, 15, 15 };
    public static int[] altDelays = { 10, 10, 10, 10, 15, 15, 15, 15, 15 };
    public static int[] climbSpeeds;
    public static int[] fallSpeeds;
    public static int[] dataTable;
    public static Actor camera;
    public static Actor player;

    /**
     * The reaction depends on kind; eventType is ignored by many kinds, which branch on state
     * instead.
     */
    public final void onEvent(int eventType) {
        switch (this.kind) {
            case 99:
                if (this.state == 0) {
                    this.state = 1;
                    GameEngine.badgeSprite = this;
                    return;
                }
                if (this.state == 2) {
                    this.state = 3;
                    GameEngine.badgeSprite = this;
                    // An object whose groupId matches both vars[0] and vars[1] receives only the
                    // vars[0] event.
                    for (int j = 0; j < GameEngine.anvilCount; j++) {
                        if (GameEngine.anvilObjects[j].groupId == this.vars[0]) {
                            GameEngine.anvilObjects[j].onEvent(this.vars[0]);
                        } else if (GameEngine.anvilObjects[j].groupId == this.vars[1]) {
                            GameEngine.anvilObjects[j].onEvent(this.vars[1]);
                        }
                    }
                    return;
                }
                break;
            case 120:
                if (this.action == 3) {
                    setAction(4);
                    return;
                }
                break;
            case 90:
                if (eventType == 4) {
                    setAction(4);
                    this.state = 3;
                }
                break;
            case 84:
                if (this.state == 0) {
                    this.state = 1;
                    if (this.vars[0] != 2) {
                        int targetGroup = this.groupId + 1;
                        for (int k = 0; k < GameEngine.activeCount; k++) {
                            // The state is changed before the next group is notified, so a chain
                            // that reaches this actor again falls through to break instead of
                            // re-notifying.
                            if (GameEngine.activeObjects[k].groupId == targetGroup)
                                GameEngine.activeObjects[k].onEvent(targetGroup);
                        }
                    }
                    if (this.vars[0] == 2) {
                        GameEngine.badgeSprite = this;
                        GameEngine.menuSelected = 0;
                        GameEngine.menuCount2 = GameEngine.menuHover = 0;
                    }
                    return;
                }
                if (this.state == 2) {
                    this.state = 3;
                    if (this.vars[0] != 2) {
                        int targetGroup = this.groupId + 1;
                        for (int k = 0; k < GameEngine.activeCount; k++) {
                            if (GameEngine.activeObjects[k].groupId == targetGroup)
                                GameEngine.activeObjects[k].onEvent(targetGroup);
                        }
                    }
                    if (this.vars[0] == 2) {
                        GameEngine.badgeSprite = this;
                        GameEngine.menuSelected = 0;
                        GameEngine.menuCount2 = GameEngine.menuHover = 0;
                    }
                    return;
                }
                break;
            case 135:
                if (this.state == 0) {
                    this.state = 1;
                    return;
                }
                break;
            case 1092:
                if (this.state == 0) {
                    // State 0 jumps straight to 3, passing over states 1 and 2.
                    this.state = 3;
                    GameEngine.badgeSprite = this;
                    return;
                }
                if (this.state == 4) {
                    if (this.subState == 0) {
                        setAction(23);
                    } else {
                        setAction(12);
                    }
                    this.state = 5;
                    return;
                }
                break;
            case 1028:
                if (eventType == 0) {
                    this.flags |= 8388608;
                    return;
                }
                // 0xFF7FFFFF clears only the 0x800000 bit that event 0 sets above; while that bit
                // is set, paintCurrent draws no shadow for this actor.
                this.flags &= 0xFF7FFFFF;
                return;
            case 73:
                state = 4;
                GameEngine.badgeSprite = this;
                return;
            case 1095:
                // Resets vars[6] and reloads vars[1] with 5 when vars[0] is 1, otherwise with 30.
                if (this.vars[0] == 1) {
                    this.vars[6] = 0;
                    this.vars[1] = 5;
                    return;
                }
                this.vars[6] = 0;
                this.vars[1] = 30;
                return;
            case 17474:
                return;
            case 17420:
                if (eventType == 0) {
                    this.health2 = 0;
                    return;
                }
                if (this.vars[11] == 0) {
                    // De Morgan form: enterState runs only when owner is null or owner.state is
                    // 2, state is 1, and health2 is above zero.
                    if (!(this.owner != null && this.owner.state != 2 || this.state != 1 || this.health2 <= 0)) {
                        enterState(18, 3);
                    }
                } else {
                    // A nonzero vars[11] re-arms the actor with that delay and spends one health2
                    // per retrigger.
                    this.state = 1;
                    this.delay = this.vars[11];
                    this.health2--;
                    return;
                }
                break;
            case 17421:
                if (eventType == 0) {
                    this.health2 = 0;
                    return;
                }
                this.health2 = this.vars[9];
                // State 3 is reached only when owner is null or owner.state is 2, and state is 1;
                // health2 is reloaded either way.
                if (!(this.owner != null && this.owner.state != 2 || this.state != 1)) {
                    this.state = 3;
                }
                return;
            case 19211:
                this.state = 7;
                this.subState = 12;
                this.angle = 2;
                return;
            case 25:
                // Only an armed actor (vars[6] == 1) reacts; vars[5] == 0 makes each move one-shot
                // by disarming it.
                if (this.vars[6] != 1) {
                    return;
                }
                // vars[0] and vars[1] are the two end positions; an event moves the actor away
                // from the end it rests on (+2048 from vars[0], -2048 from vars[1]).
                if (this.posY == this.vars[0] && eventType == 2) {
                    this.vars[2] = 2048;
                    this.flags |= 1073741824;
                    if (this.vars[5] == 0) this.vars[6] = 0;
                } else if (this.posY == this.vars[1] && eventType == 1) {
                    this.vars[2] = -2048;
                    this.flags |= 1073741824;
                    if (this.vars[5] == 0) this.vars[6] = 0;
                } else {
                    // Event -1 forces a move from any position; variable slots below 100 and a
                    // negative vars[7] are left untouched.
                    if (eventType == -1) {
                        if (this.posY == this.vars[0]) {
                            this.vars[2] = 2048;
                        } else {
                            this.vars[2] = -2048;
                        }
                        this.flags |= 1073741824;
                        if (this.vars[3] >= 100) {
                            GameEngine.playSoundVol(this.vars[3], 0);
                        }
                        if (this.vars[4] >= 100) {
                            GameEngine.playSoundVol(this.vars[4], 0);
                        }
                        if (this.vars[7] >= 0) {
                            GameEngine.playSoundVol(this.vars[7], 1);
                        }
                        if (this.vars[5] == 0)
                            this.vars[6] = 0;
                    }
                    return;
                }
                break;
            case 81:
                if (this.vars[1] == 0) {
                    // Toggles vars[1] between 0 and 1; any other value is left as it is.
                    this.vars[1] = 1;
                } else if (this.vars[1] == 1) {
                    this.vars[1] = 0;
                }
                return;
            case 86:
                if (eventType == 0) {
                    this.state = 1;
                    return;
                }
                if (eventType == 1) {
                    this.state = 0;
                    return;
                }
                break;
            case 107:
                // The same amount is added to both vars[6] and vars[7].
                this.vars[6] += eventType;
                this.vars[7] += eventType;
                return;
            case 1044:
                if (eventType > 0) {
                    if (this.vars[4] > 0) {
                        setAction(10);
                        this.state = 0;
                        this.vars[5] = -2;
                        return;
                    }
                    if (this.vars[0] == 0) {
                        this.vars[5] = -2;
                        setAction(10);
                        this.state = 0;
                        // vars[2] from 0 to 99 is stored as the value of variable 251; any other
                        // vars[2] is treated as a variable index and cleared.
                        if (this.vars[2] < 100 && this.vars[2] >= 0) {
                            GameEngine.playSoundVol(251, this.vars[2]);
                        }
                        if (GameEngine.columnIndex == 6 && GameEngine.entityPool55[0] != null && GameEngine.entityPool55[0].vars[2] < 3) {
                            GameEngine.entityPool55[0].vars[2]++;
                        }
                        break;
                    }
                    this.state = 2;
                    if (this.vars[2] < 100 && this.vars[2] >= 0) {
                        GameEngine.playSoundVol(251, this.vars[2]);
                    } else {
                        GameEngine.playSoundVol(this.vars[2], 0);
                    }
                    GameEngine.playSoundVol(this.vars[1], this.vars[0]);
                    return;
                }
                this.vars[5] = -2;
                if (this.vars[0] == 0) {
                    setAction(10);
                    this.state = 0;
                    return;
                }
                this.state = 2;
                return;
            case 1045:
                if (this.state == 0) {
                    GameEngine.playSoundAsync(7);
                    setAction(23);
                    this.state = 3;
                    this.flags |= 1073741824;
                    return;
                }
                if (this.state == 4) {
                    setAction(23);
                    this.state = 5;
                    this.flags |= 1073741824;
                    return;
                }
                break;
            case 80:
                if (eventType == 1) {
                    GameEngine.setInputEnabled(false);
                    this.vars[4] = 1;
                    this.vars[1] = 30;
                    return;
                }
                if (eventType == 0) {
                    this.vars[4] = 0;
                    return;
                }
                break;
            case 2140:
                if (eventType == 1) {
                    this.flags |= 0x40000000;
                    this.vars[45] = 1;
                    return;
                }
                if (eventType == 0) {
                    // -1073741825 is ~0x40000000, so this clears only the bit that event 1 sets.
                    this.flags &= -1073741825;
                    this.vars[45] = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        paint(g, false);
    }

    public final void paint(Graphics g, boolean inScreenCoords) {
        if (this.animation == null) {
            return;
        }
        int screenX = this.posX >> 8;
        int screenY = this.posY >> 8;
        if (!inScreenCoords) {
            // The camera offset is added before the shift, so both fractional parts combine before
            // truncating to pixels.
            screenX = 0 + (this.posX + camera.posX >> 8);
            screenY = 0 + (this.posY + camera.posY >> 8);
        }
        if (this.kind == 162) screenX = 0;
        // An offsetV of 0 or more draws one frame of the action, a negative offsetV with action >=
        // 0 plays the animation, and otherwise a lone frame is drawn only when actionFrame >= 0.
        if (this.offsetV >= 0) {
            this.animation.drawAnimFrame(g, this.action, this.actionFrame, screenX, screenY, this.flags, 0, 0);
        } else if (this.action >= 0) {
            this.animation.drawAnimation(g, this.action, screenX, screenY, this.flags);
        } else {
            if (this.actionFrame >= 0) {
                this.animation.drawFrame(g, this.actionFrame, screenX, screenY, this.flags, 0, 0);
            }
        }
    }

    /**
     * Draws a rounded box 117x95 to the left of posX, 20 px above posY, with text centred 58 px
     * left; posX is used without the camera offset and animation must be set.
     */
    public final void paintTooltip(Graphics g, String text) {
        // Highlighting is switched off before measuring so no range left over from another caller
        // affects this text.
        Sprite.highlightFrom = -1;
        Sprite.highlightTo = -1;
        GameEngine.textFont.measure(text);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int tooltipX = this.posX >> 8;
        int tooltipY = this.posY >> 8;
        int offset = -20;
        // A 118x96 clip holds the 117x95 outline, which drawRoundRect draws one pixel past its
        // width and height.
        g.clipRect(tooltipX - 117, tooltipY + offset - 47, 118, 96);
        g.setColor(16777215);
        g.fillRoundRect(tooltipX - 117, tooltipY + offset - 47, 117, 95, 35, 35);
        g.setColor(0);
        g.drawRoundRect(tooltipX - 117, tooltipY + offset - 47, 117, 95, 35, 35);
        // The caller's clip is restored before the text is drawn so the text is not cut to the
        // box.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        GameEngine.textFont.lineSpacing = 5;
        GameEngine.textFont.drawWrapped(g, text, tooltipX - 58, tooltipY + offset, 112, 3);
        this.animation.drawAnimFrame(g, this.action, this.actionFrame, tooltipX, tooltipY + offset, 0, 0, 0);
    }

    /**
     * alignLeft puts the box left of posX and centres the text 58 px to the left; otherwise both
     * go to the right.
     */
    public final void paintBubble(Graphics g, boolean alignLeft) {
        String text = GameEngine.lookupText(this.vars[1], this.vars[0]);
        Sprite.highlightFrom = -1;
        Sprite.highlightTo = -1;
        GameEngine.textFont.measure(text);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int tooltipX = this.posX >> 8;
        int tooltipY = this.posY >> 8;
        int offset = 0;
        if (alignLeft) {
            g.clipRect(tooltipX - 117, tooltipY + offset - 47, 118, 96);
        } else {
            g.clipRect(tooltipX, tooltipY + offset - 47, 118, 96);
        }
        g.setColor(16777215);
        if (alignLeft) {
            g.fillRect(tooltipX - 117, tooltipY + offset - 47, 117, 95);
        } else {
            g.fillRect(tooltipX, tooltipY + offset - 47, 117, 95);
        }
        g.setColor(0);
        if (alignLeft) {
            g.drawRect(tooltipX - 117, tooltipY + offset - 47, 117, 95);
        } else {
            g.drawRect(tooltipX, tooltipY + offset - 47, 117, 95);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        GameEngine.textFont.lineSpacing = 5;
        if (alignLeft) {
            GameEngine.textFont.drawWrapped(g, text, tooltipX - 58, tooltipY + offset, 112, 3);
        } else {
            GameEngine.textFont.drawWrapped(g, text, tooltipX + 58, tooltipY + offset, 112, 3);
        }
        this.animation.drawAnimFrame(g, this.action, this.actionFrame, tooltipX, tooltipY + offset, 0, 0, 0);
    }

    // Text box above the actor, shifted to stay within the 176 pixel wide screen.
    private void paintInfoBox(Graphics g) {
        String text = GameEngine.lookupText(this.vars[1], this.vars[0]);
        GameEngine.textFont.measure(text);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        // The box starts 2 px left of the actor and 4 px above the text's top.
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int boxX = 0 + (this.posX + camera.posX >> 8) - 2;
        int boxY = 0 + (this.posY + camera.posY >> 8) - 4 - Sprite.textHeight;
        int boxW = Sprite.textWidth + 4;
        int boxH = Sprite.textHeight + 8;
        int xs = 0;
        // Keeps the box within 176 px, e.g. boxX 160, boxW 30: 160 + 30 + 2 = 192, so xs = 16 and
        // the box starts at 144, ending 2 px before the edge.
        if (boxX + boxW + 2 >= 176) {
            xs = boxX + boxW + 2 - 176;
        } else if (boxX + boxW - 2 <= 0) {
            xs = boxX + boxW - 2;
        }
        // The box is never shifted while GameEngine.inMenu is set.
        if (GameEngine.inMenu) xs = 0;
        int drawX = boxX - xs;
        // Clip is one pixel wider and taller than the box because drawRect covers width + 1 by
        // height + 1 pixels.
        g.clipRect(drawX, boxY, boxW + 1, boxH + 1);
        g.setColor(16777215);
        g.fillRect(drawX, boxY, boxW, boxH);
        g.setColor(0);
        g.drawRect(drawX, boxY, boxW, boxH);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        GameEngine.textFont.lineSpacing = 5;
        int textX = 0 + (this.posX + camera.posX >> 8) - xs;
        int textY = 0 + (this.posY + camera.posY >> 8) - Sprite.textHeight;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        GameEngine.textFont.drawText(g, text, textX, textY, 20);
        this.animation.drawAnimFrame(g, this.action, this.actionFrame, textX, textY + Sprite.textHeight, this.flags, 0, 0);
    }

    // Draws the shadow on the first ground tile below the actor.
    private void paintCurrent(Graphics g) {
        if ((this.flags & 0x800000) != 0) {
            return;
        }
        int entityX = this.posX;
        int entityY = this.posY;
        int targetY = 0;

        if ((this.kind == 18954 || this.kind == 19211) && this.vars[9] == 1) {
            // 512 + 1792 = 2304 units, so the shadow is fixed 9 px below posY.
            targetY = this.posY + 512 + 1792;
        } else if (this.kind == 18954 && this.vars[17] == 1) {
            targetY = this.posY + 512 + 1792;
        } else {
            boolean isWallJump = false;
            if (this.kind == 18954 && (this.action == 29 || this.action == 31 || this.action == 30 || this.action == 52)) {
                isWallJump = true;
            }
            if (isWallJump) {
                // Except on frame 0 of action 31 and frame 6 of action 30, the shadow moves one
                // tile (4096 units): forward when flag bit 1 is clear, back when it is set.
                if (this.kind != 18954 || (this.action != 31 || this.actionFrame != 0) && (this.action != 30 || this.actionFrame != 6)) {
                    if ((this.flags & 1) == 0) {
                        entityX += 4096;
                    } else {
                        entityX -= 4096;
                    }
                }
                // Frames 1 to 5 of actions 30 and 31 draw no shadow.
                if ((this.kind == 18954 && (this.action == 31 || this.action == 30)) && this.actionFrame > 0 && this.actionFrame < 6) {
                    return;
                }
            }
            if (this.kind == 18954 && player.vars[40] == 1) {
                int screenX = 0 + (entityX + camera.posX >> 8);
                int screenY = 0 + (this.posY + 512 + 1792 + camera.posY >> 8);
                GameEngine.sprites[2].drawFrame(g, 0, screenX, screenY - 2, 0, 0, 0);
                return;
            }
            // Positions are in 1/256 pixel, so >>12 gives 16-pixel tiles; adding 2048 (half a
            // tile) picks the nearest column, e.g. 22784 + 2048 = 24832 >> 12 = 6.
            int tileCtrlX = entityX + 2048 >> 12;
            // The downward scan starts one tile row below the row holding posY.
            int tileCtrlY = (entityY >> 12) + 1;
            // Walks down until a row edge matches one of the three solid patterns; reaching an
            // off-map tile (-1) draws no shadow at all.
            while (true) {
                int controlTile = scaledDistance(tileCtrlX, tileCtrlY);
                if (controlTile == -1)
                    return;
                int frontLeftTile = scaledDistance(tileCtrlX - 1, tileCtrlY);
                if (frontLeftTile == -1)
                    return;
                int leftBelowTile = scaledDistance(tileCtrlX, tileCtrlY - 1);
                int frontDownTile = scaledDistance(tileCtrlX - 1, tileCtrlY - 1);
                if ((isTypeGroupA(controlTile) && isTypeGroupA(frontLeftTile))
                        || (isTypeGroupA(controlTile) && !isTypeGroupA(frontLeftTile) && !isTypeGroupA(leftBelowTile))
                        || (!isTypeGroupA(controlTile) && isTypeGroupA(frontLeftTile) && !isTypeGroupA(frontDownTile))) {
                    // The shadow sits 1792 units (7 px) below the top of the row that was found.
                    targetY = (tileCtrlY << 12) + 1792;
                    break;
                }
                tileCtrlY++;
            }
        }

        // Frame 1 is used once the ground is at least 3584 units (14 px) below the actor.
        int frameIndex = (targetY - entityY >= 3584) ? 1 : 0;
        if (this.state == 15 && (this.flags & 0x1) != 0) {
            if (frameIndex == 2) {
                frameIndex = 3;
            } else if (frameIndex == 3) {
                frameIndex = 2;
            }
        }
        int shadowScreenX = 0 + (entityX + camera.posX >> 8);
        int shadowScreenY = 0 + (targetY + camera.posY >> 8);
        // No shadow is drawn for kind 19211 or while columnIndex is 2.
        if (this.kind != 19211 && GameEngine.columnIndex != 2) {
            GameEngine.sprites[2].drawFrame(g, frameIndex, shadowScreenX, shadowScreenY - 2, 0, 0, 0);
        }
    }

    /**
     * Each pair of 1-pixel lines forms a 2 px thick line between (vars[0], vars[1]) and (vars[2],
     * vars[3]).
     */
    private void paintOverlay(Graphics g) {
        g.setColor(-16777216);
        int x1 = 0 + (this.vars[0] + camera.posX >> 8);
        int y1 = 0 + (this.vars[1] + camera.posY >> 8);
        int x2 = 0 + (this.vars[2] + camera.posX >> 8);
        int y2 = 0 + (this.vars[3] + camera.posY >> 8);
        // For column 1 the end is pulled back 28 px and a second double line is drawn 21 px lower.
        if (GameEngine.columnIndex == 1) {
            g.drawLine(x1, y1, x2 - 20 - 8, y2);
            g.drawLine(x1, y1 + 1, x2 - 20 - 8, y2 + 1);
            g.drawLine(x1, y1 + 10 + 11, x2 - 20 - 8, y2 + 10 + 11);
            g.drawLine(x1, y1 + 1 + 10 + 11, x2 - 20 - 8, y2 + 1 + 10 + 11);
        } else {
            g.drawLine(x1, y1, x2, y2);
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        }
    }
}
