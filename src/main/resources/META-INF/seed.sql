-- Rows the studio expects in a new repository, run once by JPAContext when the schema has just been created.
-- Connection types are reference rows that no service writes. The out-of-the-box resource types carry the
-- system ids that application.properties names (WFS.ResourceType.SystemId, Human.ResourceType.SystemId).
INSERT INTO TB_CONNECTIONTYPE (CONNECTIONTYPEID, NAME) VALUES (1, 'HTTP');
INSERT INTO TB_CONNECTIONTYPE (CONNECTIONTYPEID, NAME) VALUES (2, 'JMS');
INSERT INTO TB_CONNECTIONTYPE (CONNECTIONTYPEID, NAME) VALUES (3, 'TCP');
INSERT INTO TB_RESOURCETYPE (SYSTEMID, NAME, DESCRIPTION, CREATEDATE, MESSAGESEQUENCENUMBER, ADAPTORTYPE,
    INITIALIZATIONREQUIRED, HEARTBEATREQUIRED, VERSION, DIRTY, OUTOFTHEBOX)
    VALUES ('WF', 'Workflow Server', 'The workflow server that runs the templates.', CURRENT_TIMESTAMP, 1, 'NONE',
    FALSE, FALSE, 1, FALSE, TRUE);
INSERT INTO TB_RESOURCETYPE (SYSTEMID, NAME, DESCRIPTION, CREATEDATE, MESSAGESEQUENCENUMBER, ADAPTORTYPE,
    INITIALIZATIONREQUIRED, HEARTBEATREQUIRED, VERSION, DIRTY, OUTOFTHEBOX)
    VALUES ('HU', 'Human', 'People who carry out the manual tasks.', CURRENT_TIMESTAMP, 1, 'NONE',
    FALSE, FALSE, 1, FALSE, TRUE);
