/*
 * Checked exception for IM errors, whose three-argument constructor joins module name, code and
 * description into one message string.
 */
package app.tordazo.im.base;

public class TordazoIMException extends Exception {
    public TordazoIMException(String errorMsg) {
        super(errorMsg);
    }

    public TordazoIMException(String moduleName, int errCode, String errDes) {
        this("TAG:" + moduleName + ", Code:" + errCode + ", Msg:" + errDes);
    }
}
