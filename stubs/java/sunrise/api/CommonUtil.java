// Stand-in for sunrise.api.CommonUtil of the ID-card reader SDK (a vendor SDK, not published; the readers are devices).
// It keeps the reader type and business serial the app sets, and stands for the reader device itself: the card
// lying on it (the JSON its chip hands back: name, gender, nation, birthday yyyyMMdd, address, idNum, issueOrg,
// effectDate, expireDate, idType, englishName), null when none lies there.
package sunrise.api;

public class CommonUtil {

    private static final CommonUtil INSTANCE = new CommonUtil();

    /** The card on the stand-in reader; null = no card. */
    public static volatile String cardOnReader;

    private ReaderType readerType = ReaderType.BLUETOOTH;
    private String busiSerial;

    public static CommonUtil getInstance() {
        return INSTANCE;
    }

    public void initReaderType(ReaderType type) {
        readerType = type;
    }

    public void setBusiSerial(String serial) {
        busiSerial = serial;
    }

    /**
     * One read as the readers do it: what 0 with the card's JSON; what 2 when the access info (business serial)
     * is missing; what 1 when no card lies on the reader.
     */
    public static void read(android.os.Handler handler) {
        String serial = INSTANCE.busiSerial;
        String card = cardOnReader;
        if (serial == null || serial.isEmpty()) {
            handler.obtainMessage(2, "业务流水号为空").sendToTarget();
        } else if (card == null) {
            handler.obtainMessage(1, "读卡失败，请将身份证放在读卡器上").sendToTarget();
        } else {
            handler.obtainMessage(0, card).sendToTarget();
        }
    }
}
