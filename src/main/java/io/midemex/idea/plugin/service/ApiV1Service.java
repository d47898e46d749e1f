/*
 * Client for the "api/v1" root whose bundle calls make two requests: one for the bundle's
 * metadata, then one for its "bundle/data.json". Both results go into a BundleWithResponse, the
 * decoded bundle with its raw JSON plus the data text.
 */
package io.midemex.idea.plugin.service;

import com.intellij.util.io.sympli.RequestBuilder;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.model.BundleWithResponse;
import io.midemex.idea.plugin.model.ObjectWithResponse;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.ResponseEnvelope;

public class ApiV1Service extends AbstractApiService {

    public ApiV1Service() {
        super("api/v1");
    }

    @Override
    public BundleWithResponse getBundle(Bundle bundle) throws Exception {
        RequestBuilder bundleRequest = request(getApiUri(PATH_BUNDLES, bundle.getId()));
        String bundleResp = connect(bundleRequest);
        ResponseEnvelope<Bundle> bundleEnvelope = GsonService.getInstance().fromJson(bundleResp, GsonService.BUNDLE_TYPE);
        Bundle respBundle = bundleEnvelope.getData();
        BundleWithResponse resp = new BundleWithResponse();
        resp.setBundle(new ObjectWithResponse<>(respBundle, bundleResp));
        // The second request depends on the first, because the data file's location comes from the
        // static URL prefix of the bundle just decoded.
        resp.setData(getBundleData(respBundle.getStaticUrlPrefix()));
        return resp;
    }

    @Override
    public BundleWithResponse getBundleVersion(String bundle, int version) throws Exception {
        RequestBuilder bundleRequest = request(getApiUri(PATH_BUNDLES, bundle, "versions", version));
        String bundleResp = connect(bundleRequest);
        ResponseEnvelope<Bundle> bundleEnvelope = GsonService.getInstance().fromJson(bundleResp, GsonService.BUNDLE_TYPE);
        Bundle respBundle = bundleEnvelope.getData();
        BundleWithResponse resp = new BundleWithResponse();
        resp.setBundle(new ObjectWithResponse<>(respBundle, bundleResp));
        // Same two-step fetch as getBundle, using the versioned bundle's own static URL prefix.
        resp.setData(getBundleData(respBundle.getStaticUrlPrefix()));
        return resp;
    }

    /**
     * Returns the data file's body as raw text without decoding it; the parameter is given the
     * bundle's static URL prefix by both callers.
     */
    private String getBundleData(String blobUrlPrefix) throws Exception {
        RequestBuilder dataRequest = request(PluginUtil.createURI(blobUrlPrefix, "bundle/data.json"), false);
        return connect(dataRequest);
    }

}
