package com.veldavan.face.network.model;

/**
 * One step of the client behaviour log.
 */
public class BisBehavTask {
}
