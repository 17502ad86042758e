package demo;

/**
 * 文档注释 doc here
 */
public class A {
    static final int MAX_SIZE = 10;
    private final Log log = new Log();

    // 单行注释 line note
    void run(String name) {
        String s = "hello";
        String c = "中文";
        log.info("");
        /* 块注释 block note */
    }
}

/**
 * Tests place the caret on the lines above by their position and rely on the parameter name
 * message, so those lines must keep their place.
 */
class Log {
    void info(String message) {
    }
}
