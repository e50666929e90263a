/**
 * Cells 0 to 27 form 4 rows of 7, with index = row * 7 + column. Left and right wrap within a
 * row; up and down wrap within a column.
 */
public class GridCursor {
    public int cursor = 0;
    /**
     * Shared by every instance, as is slotCount, which each new GridCursor resets to 0 without
     * clearing slots.
     */
    public static int[] slots = new int[] {-1, -1, -1, -1};

    static int slotCount;

    public GridCursor() {
        slotCount = 0;
    }

    public void moveUp() {
        if (cursor > 6) {
            cursor -= 7;
        } else {
            // The top row wraps to the bottom row: cell 2 goes to 23.
            cursor += 21;
        }
    }

    public void moveDown() {
        if (cursor < 21) {
            cursor += 7;
        } else {
            cursor -= 21;
        }
    }

    public void moveLeft() {
        if (cursor % 7 == 0) {
            cursor += 6;
        } else {
            cursor--;
        }
    }

    public void moveRight() {
        if ((cursor + 1) % 7 == 0) {
            cursor -= 6;
        } else {
            cursor++;
        }
    }

    public void onFull() {
    }

    public int select() {
        // Cell 26 removes the last filled slot and returns 26; with no slots filled it falls
        // through and returns 0.
        if (cursor == 26 && slotCount > 0) {
            slotCount--;
            slots[slotCount] = -1;
            return 26;
        }
        if (cursor == 27) {
            onFull();
            return 27;
        }
        if (cursor < 26) {
            // When all four slots are full, a new pick overwrites the last one; filling the fourth
            // moves the cursor to 27.
            if (slotCount == 4) {
                slotCount--;
            }
            slots[slotCount] = cursor;
            slotCount++;
            if (slotCount == 4) {
                cursor = 27;
            }
        }
        return 0;
    }
}
