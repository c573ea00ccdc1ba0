/*
 * Empty bean; the test finds it stored as {} in the user cache.
 */
package com.mitatro.move.bean.response;

public class ConfigResponse {
}
