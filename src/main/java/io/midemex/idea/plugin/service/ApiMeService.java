/*
 * Client for the "api/me" root, whose bundle calls return the bundle's metadata and its raw JSON
 * but fetch no separate bundle data, so the data part of BundleWithResponse is never set here.
 */
package io.midemex.idea.plugin.service;

import com.intellij.util.io.sympli.RequestBuilder;

import io.midemex.idea.plugin.model.BundleWithResponse;
import io.midemex.idea.plugin.model.ObjectWithResponse;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.ResponseEnvelope;

public class ApiMeService extends AbstractApiService {

    public ApiMeService() {
        super("api/me");
    }

    @Override
    public BundleWithResponse getBundle(Bundle bundle) throws Exception {
        // The bundle is looked up by the id of the passed-in Bundle; only the server's copy and
        // its raw text are stored in the result.
        RequestBuilder bundleRequest = request(getApiUri(PATH_BUNDLES, bundle.getId()));
        String bundleResp = connect(bundleRequest);
        ResponseEnvelope<Bundle> bundleEnvelope = GsonService.getInstance().fromJson(bundleResp, GsonService.BUNDLE_TYPE);
        BundleWithResponse resp = new BundleWithResponse();
        resp.setBundle(new ObjectWithResponse<>(bundleEnvelope.getData(), bundleResp));
        return resp;
    }

    @Override
    public BundleWithResponse getBundleVersion(String bundle, int version) throws Exception {
        // The version number is appended as the last path segment after "versions".
        RequestBuilder bundleRequest = request(getApiUri(PATH_BUNDLES, bundle, "versions", version));
        String bundleResp = connect(bundleRequest);
        ResponseEnvelope<Bundle> bundleEnvelope = GsonService.getInstance().fromJson(bundleResp, GsonService.BUNDLE_TYPE);
        BundleWithResponse resp = new BundleWithResponse();
        resp.setBundle(new ObjectWithResponse<>(bundleEnvelope.getData(), bundleResp));
        return resp;
    }

}
