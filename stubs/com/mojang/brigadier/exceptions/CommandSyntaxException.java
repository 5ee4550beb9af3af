package com.mojang.brigadier.exceptions;

/** Stand-in for brigadier's CommandSyntaxException, written for this project: a refused line with a readable message. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
