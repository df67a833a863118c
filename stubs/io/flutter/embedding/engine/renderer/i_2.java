package io.flutter.embedding.engine.renderer;

/** Stand-in for Flutter's FlutterRenderer (named i_2 where a merged class keeps it). */
public class i_2 {}
