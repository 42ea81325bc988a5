/*
 * Callback object whose toComment receives an answer id; its body here is empty, so subclasses
 * supply the behaviour.
 */
package com.ixdalio.rx.listener;

public class ClickToCommentListener {
    public void toComment(String answerId){

    }
}
