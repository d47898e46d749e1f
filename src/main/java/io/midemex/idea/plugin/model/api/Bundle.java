/*
 * Holds one design bundle record: identity, ownership, file, platform and URL fields, plus the
 * parsed BundleData. Setters exist only for the data, id, project and assets root. Some values are
 * derived on demand. The static URL prefix picks the storage prefix over the blob prefix. The
 * units and assets root are computed lazily from the platform type and cached in transient fields.
 * Equality and hashing rest on the token alone.
 */
package io.midemex.idea.plugin.model.api;

import io.midemex.idea.plugin.PluginUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Bundle {
    /**
     * Volatile so that a BundleData set by one thread is seen by readers on other threads without
     * extra locking.
     */
    private volatile BundleData data;

    private String bundle;
    private Date createdAt;
    private Date updatedAt;
    private String user;
    private String status;
    private String token;
    private Scale baseline;
    private Platform type;
    private String name;
    private String fileName;
    private String fileHash;
    private int version;
    private List<String> projectUsers = new ArrayList<String>();
    private List<String> users = new ArrayList<>();
    private String blobUrlPrefix;
    private String storageUrlPrefix = null;

    private String id;
    private String project;
    private BundleSource source;
    private String role;

    // local fields
    private transient String units;
    /**
     * Like units above, this field is transient, so it is left out of serialized form and rebuilt
     * by its getter when needed.
     */
    private transient File assetsRoot;

    public BundleData getData() {
        return data;
    }

    public void setData(BundleData data) {
        this.data = data;
    }

    public String getBundle() {
        return bundle;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getUser() {
        return user;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public Scale getBaseline() {
        return baseline;
    }

    public Platform getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getProjectUsers() {
        return projectUsers;
    }

    public List<String> getUsers() {
        return users;
    }

    public String getBlobUrlPrefix() {
        return blobUrlPrefix;
    }

    public String getStorageUrlPrefix() {
        return storageUrlPrefix;
    }

    public String getStaticUrlPrefix() {
        // Falls back to the blob prefix only when no storage prefix is set; if both are null the
        // result is null.
        return storageUrlPrefix != null ? storageUrlPrefix : blobUrlPrefix;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BundleSource getSource() {
        return source;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getRole() {
        return role;
    }

    public String getUnits() {
        // Computed once and cached: android gives "dp", and any other type, null included, gives
        // "px".
        if (units == null)
            units = (type == Platform.android ? "dp" : "px");
        return units;
    }

    public File getAssetsRoot() {
        if (assetsRoot == null) {
            // Built as a subfolder named after the platform type under the bundle root from
            // PluginUtil. The type must be non-null here or toString throws. Passing null to
            // setAssetsRoot makes the next call rebuild the path.
            assetsRoot = new File(PluginUtil.getBundleRoot(this), type.toString());
        }
        return assetsRoot;
    }

    public void setAssetsRoot(File assetsRoot) {
        this.assetsRoot = assetsRoot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Bundle)) {
            return false;
        }
        // bundles are identified by their token only
        final Bundle bundle = (Bundle) o;
        // A null token on either side makes two distinct instances unequal, even when both tokens
        // are null.
        if (token == null || bundle.token == null) {
            return false;
        }
        return token.equals(bundle.token);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same token gives the same hash, and every bundle without a token
        // hashes to 0.
        return token == null ? 0 : token.hashCode();
    }
}
