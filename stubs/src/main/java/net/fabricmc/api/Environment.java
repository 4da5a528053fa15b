// Stand-in for Fabric Loader's Environment (marks side-only code; no effect here); only what this project uses.
package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Environment {
    EnvType value();
}
