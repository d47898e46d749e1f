/*
 * Keeps brandbooks in an in-memory map backed by CacheService, refreshes them from the API and
 * downloads their font files. updateBrandbook compares the fetched brandbook's updatedAt with the
 * cached copy and saves it only when it changed. In that case it also forces every font to
 * download again; otherwise only missing font files are fetched. All reads and writes of the map
 * are synchronized on the map object.
 */
package io.midemex.idea.plugin.service;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.model.ObjectWithResponse;
import io.midemex.idea.plugin.model.api.Brandbook;
import io.midemex.idea.plugin.model.api.BrandbookFont;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BrandbookService {
    private static final Logger LOG = Logger.getInstance(BrandbookService.class);

    /**
     * A null answer from CacheService is still stored, so the key counts as present and the disk
     * cache is not asked again until addBrandbook replaces the entry.
     */
    private volatile Map<String, Brandbook> brandbooks = new HashMap<String, Brandbook>();

    public static BrandbookService getInstance() {
        return ServiceManager.getService(BrandbookService.class);
    }

    public void updateBrandbook(String brandbookId) throws Exception {
        if (brandbookId == null) {
            return;
        }

        try {
            final ObjectWithResponse<Brandbook> resp = ApiService.get().getBrandbook(brandbookId);
            final Brandbook brandbook = resp.getObject();
            final Brandbook cachedBrandbook = getBrandbook(brandbookId);

            // True when there is no cached copy or updatedAt differs; a matching updatedAt skips
            // saving and lets existing font files stand.
            final boolean bbUpdated = cachedBrandbook == null || !cachedBrandbook.getUpdatedAt().equals(brandbook.getUpdatedAt());

            if (bbUpdated) {
                addBrandbook(brandbook, resp.getRawResponse());
            }

            if (brandbook.getFonts() == null) {
                return;
            }

            for (BrandbookFont font : brandbook.getFonts()) {
                downloadFont(brandbookId, font, bbUpdated);
            }
        } catch (Exception e) {
            LOG.info("Cannot update brandbook", e);
            // Logged and rethrown so callers see the failure; font errors never reach here because
            // downloadFont catches them itself.
            throw e;
        }
    }

    private void addBrandbook(Brandbook brandbook, String brandbookJson) {
        synchronized (brandbooks) {
            CacheService.getInstance().saveBrandbook(brandbook, brandbookJson);
            brandbooks.put(brandbook.getId(), brandbook);
        }
    }

    public Brandbook getBrandbook(String brandbookId) {
        if (brandbookId == null) {
            return null;
        }

        synchronized (brandbooks) {
            Brandbook brandbook;
            if (!brandbooks.containsKey(brandbookId)) {
                brandbook = CacheService.getInstance().getBrandbook(brandbookId);
                brandbooks.put(brandbookId, brandbook);
            } else {
                brandbook = brandbooks.get(brandbookId);
            }

            return brandbook;
        }
    }

    public void downloadFont(String brandbookId, BrandbookFont brandbookFont, boolean forceDownload) {
        try {
            File fontFile = PluginUtil.getBrandbookFontFile(brandbookId, brandbookFont.getFileName());
            if (fontFile.exists() && !forceDownload) {
                return;
            }

            String url = brandbookFont.getUrl();
            // Only spaces are percent-encoded; every other character of the URL is passed
            // unchanged.
            url = url.replace(" ", "%20");
            ApiService.get().downloadBlob(url, fontFile, null);
        } catch (Exception e) {
            LOG.info("Brandbook font cannot be downloaded at " + brandbookFont.getUrl(), e);
        }
    }
}
