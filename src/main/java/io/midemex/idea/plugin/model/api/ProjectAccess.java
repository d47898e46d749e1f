/*
 * Describes one user's access entry on a project, with the role kept as the raw wire string;
 * Role.forName turns it into a Role whose methods answer permission checks.
 */
package io.midemex.idea.plugin.model.api;

public class ProjectAccess {

    public enum Role {
        READER("project-reader"),
        WRITER("project-writer"),
        USER("project-user"),
        ADMIN("project-admin"),
        OWNER("project-owner");

        private String name;

        Role(String name) {
            this.name = name;
        }

        /**
         * Matches wire names such as "project-reader". Unknown or null input falls back to READER,
         * the role with the fewest permissions.
         */
        public static Role forName(String name) {
            for (Role role : values()) {
                if (role.getName().equals(name)) {
                    return role;
                }
            }
            return READER;
        }

        /**
         * READER is the only role that cannot annotate.
         */
        public boolean canAnnotate() {
            switch (this) {
                case USER:
                case ADMIN:
                case OWNER:
                case WRITER:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Sorting needs USER, ADMIN or OWNER; WRITER and READER are refused.
         */
        public boolean canSort() {
            switch (this) {
                case USER:
                case ADMIN:
                case OWNER:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Tag management uses exactly the same rule as sorting, so changing canSort changes both.
         */
        public boolean canManageTags() {
            return canSort();
        }

        public String getName() {
            return name;
        }

    }

    private String user;
    /**
     * Raw role string such as "project-writer"; unknown values map to READER through forName.
     */
    private String role;
    private String id;

    public String getUser() {

        return user;
    }

    public String getRole() {
        return role;
    }

    public String getId() {
        return id;
    }
}
