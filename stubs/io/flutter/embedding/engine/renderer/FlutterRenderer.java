package io.flutter.embedding.engine.renderer;

/** Stand-in for Flutter's FlutterRenderer (a merged class keeps one). */
public class FlutterRenderer {}
