/*
 * Throwable subclass that carries only a message. It is neither an Exception nor an Error, so it
 * is caught only as Throwable or as its own type.
 */
package com.selvezo.weishifm.module.share.sinaweibo;

/**
 * Weibo SDK related: an error of the authorization page
 *
 */
public class DialogError extends Throwable {

    private static final long serialVersionUID = -992704825747001028L;

    public DialogError(String message) {
        super(message);
    }
}
