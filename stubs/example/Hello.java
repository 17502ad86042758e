// Stand-in IDE host: sample project file for stubs/example.session (a Java file with code, comments, strings and a constant).
package demo;

/**
 * 问候程序
 */
public class Hello {
    private static final String GREETING = "hello";

    // 打印问候语
    public static void main(String[] args) {
        String name = "世界";
        System.out.println(GREETING + ", " + name);
        /* 块注释 */
    }
}
