package quavotec.shujubao.utils;

public class PayUtils {
}
