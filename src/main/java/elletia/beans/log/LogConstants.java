package elletia.beans.log;

/**
 * Marker interface implemented by DeployController; no constant of it is used in the repo.
 */
public interface LogConstants {
}
