package jp.gr.java_conf.myoshii.android.lame;

public final class R {}
