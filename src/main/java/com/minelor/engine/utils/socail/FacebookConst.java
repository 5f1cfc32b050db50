package com.minelor.engine.utils.socail;

/**
 * Facebook constants for SoCailUtils; this build has none.
 */
public interface FacebookConst {
}
