/*
 * Supplies the URL that the preloaders load as their template page.
 */
package app.url;

public interface TemplateProvider {
    String getUrl();
}
