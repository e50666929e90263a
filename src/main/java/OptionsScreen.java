/*
 * Sound option screen. It keeps one on/off setting in the static optionIndex, draws it, cycles it,
 * and saves it as one int in record 1 of a record store. The constructor loads the saved value and
 * changeOption steps it with wrap-around, but a change is stored only when saveOptions runs. The
 * static playSound and playMusic play only while optionIndex[0] is 0, the first label.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class OptionsScreen {

    /**
     * One slot per option row; slot 0 holds the sound setting and indexes the label in
     * optionLabels[0].
     */
    public static int[] optionIndex = new int[1];        // 选项索引数组
    public static boolean optionsChanged = false;

    /**
     * Picked with 1 - selectedRow, so the selected row 0 gets the second color, the same one as
     * the title.
     */
    private static final int[] optionColors = {0xFFFFFF,  0xf7ff1a};// 选项颜色数组
    private static final String[][] optionLabels = {{"打开", "关闭"}}; // 选项标签数组
    /**
     * There is only one row, so this stays 0 and every call touches the sound setting.
     */
    private int selectedRow = 0;// 当前选中的选项行

    public OptionsScreen() {
        loadOptions();
    }

    /**
     * 声音打开时播放声音
     */
    public static void playSound(String resourcePath) {
        if (optionIndex[0] == 0) {
            MusicPlayer.playOnce(resourcePath);
        }
    }

    /**
     * 声音打开时播放音乐
     */
    public static void playMusic(String resourcePath) {
        if (optionIndex[0] == 0 && resourcePath != null) {
            MusicPlayer.playLooped(resourcePath);
        }
    }
    /**
     * 停止音乐
     */
    public void stopMusic() {
        MusicPlayer.stopMusic();
    }
    /**
     * 绘制选项界面
     */
    public void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xf7ff1a);
        GraphicsUtil.drawText(g, "设  置", 69, 40);

        // The two arrows on either side of the value are drawn only while row 0 is selected.
        if (selectedRow == 0) {
            GraphicsUtil.drawArrow(g, 91, 96, 0, 0xff6e0c);
            GraphicsUtil.drawArrow(g, 133, 96, 1, 0xff6e0c);
        }

        g.setColor(optionColors[1 - selectedRow]);
        GraphicsUtil.drawText(g, "声    音", 39, 94);
        GraphicsUtil.drawTextWithBackground(g, optionLabels[0][optionIndex[0]], 103, 94, optionColors[1 - selectedRow], 0);
    }

    /**
     * 改变选项（0=向前，1=向后）
     */
    public void changeOption(int direction) {
        switch (direction) {
            case 0:
                // With two labels, each direction toggles: decrementing 0 wraps to 1, and
                // incrementing 1 wraps to 0.
                optionIndex[selectedRow]--;
                if (optionIndex[selectedRow] < 0) {
                    optionIndex[selectedRow] = optionLabels[selectedRow].length - 1;
                }
                break;
            case 1:
                optionIndex[selectedRow]++;
                if (optionIndex[selectedRow] > optionLabels[selectedRow].length - 1) {
                    optionIndex[selectedRow] = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存选项设置
     */
    public void saveOptions() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);

        try {
            // A write error is only logged, and the store may then receive a shorter record.
            dataStream.writeInt(optionIndex[0]);
        } catch (Exception e) {
            System.out.println("save option error:  " + e.getMessage());
        }

        try {
            RecordStore recordStore = RecordStore.openRecordStore(
                    GameConfig.optionsStoreName, true);

            // An empty store gets its first record, which RMS numbers 1; later saves overwrite
            // record 1.
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(stream.toByteArray(), 0, stream.size());
            } else {
                recordStore.setRecord(1, stream.toByteArray(), 0, stream.size());
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("write option file error:   " + e.getMessage());
        }
    }

    /**
     * 加载选项设置
     */
    private void loadOptions() {
        byte[] data = null;
        // Stays -1 when the store is empty or cannot be opened, so the default of 0 (sound on) is
        // kept.
        int recordSize = -1;

        try {
            RecordStore recordStore = RecordStore.openRecordStore(
                    GameConfig.optionsStoreName, true);

            if (recordStore.getNumRecords() > 0) {
                recordSize = recordStore.getRecordSize(1);
                data = new byte[recordSize];
                recordStore.getRecord(1, data, 0);
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("read option file error:  " + e.getMessage());
        }

        // An empty record is skipped in the same way.
        if (recordSize > 0) {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(stream);

            try {
                // readInt needs four bytes; a shorter record throws, which is logged, and the
                // previous value is kept.
                optionIndex[0] = dataStream.readInt();
            } catch (Exception e) {
                System.out.println("load option error:   " + e.getMessage());
            }
        }
    }
}
