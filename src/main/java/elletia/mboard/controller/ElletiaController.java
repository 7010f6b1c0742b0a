package elletia.mboard.controller;

/**
 * Base controller for the board's repository tables on the default data source. A subclass sets
 * tableName; select, insert, update and delete are the main application's
 * elletia.web.controller.ElletiaController, unchanged.
 */
public class ElletiaController extends elletia.web.controller.ElletiaController
{
}
