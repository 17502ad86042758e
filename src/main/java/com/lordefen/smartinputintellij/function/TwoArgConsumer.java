/*
 * Functional interface for an action that takes two arguments and returns nothing.
 */
package com.lordefen.smartinputintellij.function;

/**
 * 接收两个参数、无返回值的函数式接口
 */
@FunctionalInterface
public interface TwoArgConsumer<T1, T2> {

    void accept(T1 t1, T2 t2);

}
