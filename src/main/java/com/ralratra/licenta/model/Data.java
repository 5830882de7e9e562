package com.ralratra.licenta.model;

/**
 * One sensor reading kept by DataService; it holds nothing yet.
 */
public class Data {
}
