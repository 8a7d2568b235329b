// Stand-in for the permission helper library (not served): what to run on an answer.
package com.github.kayvannj.permission_utils;

public abstract class Func {
	protected abstract void call();
}
