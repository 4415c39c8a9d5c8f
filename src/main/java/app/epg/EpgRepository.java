/*
 * Exposes one GuideRepositoryImpl instance as an implicitly static final interface constant shared
 * by all users.
 */
package app.epg;

public interface EpgRepository {
    GuideRepository repository = new GuideRepositoryImpl();
}
